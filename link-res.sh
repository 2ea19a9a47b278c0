#!/usr/bin/env bash
# Links src/main/res with aapt2 into target/res/resources.ap_ (read by Robolectric), giving each resource the id that
# the committed R.java holds, then checks that aapt2's own R agrees with the committed one for every resource there is.
set -euo pipefail
cd "$(dirname "$0")"
R=src/main/java/com/obdera/chinaacc/jijiao/pad/R.java
out=${1:-target/res}
rm -rf "$out"; mkdir -p "$out/gen"
ids() { # "type/name=0x..." for each int of an R.java, styleable left out
  tr -d ' ' < "$1" | awk -F'[ {=;]' '/classstyleable/{t=""; next} /^publicstaticfinalclass/{sub("publicstaticfinalclass","",$1); t=$1; next}
    t!="" && /^publicstaticfinalint[^\[]/{sub("publicstaticfinalint","",$1); print t "/" $1 "=" $2}' | sort
}
ids "$R" | sed 's#^#com.obdera.chinaacc.jijiao.pad:#; s#=# = #' > "$out/stable-ids.txt"
aapt2 compile --dir src/main/res -o "$out/res.zip"
aapt2 link -o "$out/resources.ap_" -I /usr/share/android-framework-res/framework-res.apk \
  -A src/main/assets --manifest src/main/AndroidManifest.xml --stable-ids "$out/stable-ids.txt" --java "$out/gen" "$out/res.zip"
ids "$out/gen/com/obdera/chinaacc/jijiao/pad/R.java" > "$out/linked-ids.txt"
ids "$R" > "$out/committed-ids.txt"
bad=$(comm -23 "$out/linked-ids.txt" "$out/committed-ids.txt")
if [ -n "$bad" ]; then echo "resources whose id differs from R.java, or that R.java lacks:"; echo "$bad"; exit 1; fi
