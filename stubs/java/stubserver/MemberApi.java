package stubserver;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import stubserver.StubServer.Call;
import stubserver.StubServer.Handler;
import stubserver.Store.Chapter;
import stubserver.Store.Courseware;
import stubserver.Store.Video;

/**
 * Stand-in server (stubs/): the member API's answers (member.example and api.example under /mapi: token, chapters
 * and videos of a courseware). Their payloads go in paramValue / ret, encoded as StubServer.encodeParam does.
 * Not part of the app.
 */
class MemberApi {

    /** Seconds an issued token stays valid. */
    static final String TOKEN_TIMEOUT = "7200";

    private static final SecureRandom random = new SecureRandom();

    static void register(Map<String, Handler> routes) {
        routes.put("/mapi/auth/token/gettoken", MemberApi::token);
        routes.put("/mapi/school/course/getvideochapter", MemberApi::chapters);
    }

    /** getToken: a new token, its issue time (ms) as longtime and its lifetime (s) as timeout; kept as "token". */
    static void token(Call call) throws Exception {
        if (call.param("appkey").isEmpty() || call.param("version").isEmpty()) {
            call.json(StubServer.jsonObject("code", "0", "msg", "参数错误"));
            return;
        }
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) {
            token.append(String.format("%02x", b));
        }
        Map<String, String> issued = new HashMap<String, String>();
        issued.put("token", token.toString());
        issued.put("longtime", String.valueOf(System.currentTimeMillis()));
        issued.put("timeout", TOKEN_TIMEOUT);
        issued.put("appkey", call.param("appkey"));
        StubServer.store().receive("token", issued);
        String value = StubServer.jsonObject("token", issued.get("token"), "longtime", issued.get("longtime"),
                "timeout", TOKEN_TIMEOUT);
        call.json(StubServer.jsonObject("code", "1", "paramValue", StubServer.encodeParam(value)));
    }

    /** getVideoChapter: the chapters and videos of the courseware whose id ends in "-" + cwID. */
    static void chapters(Call call) throws Exception {
        Courseware cware = StubServer.store().coursewareByPart(call.param("cwID"));
        if (cware == null) {
            call.json("{\"code\":0,\"msg\":\"课件不存在\"}");
            return;
        }
        StringBuilder ret = new StringBuilder("{\"updateTime\":").append(StubServer.json(cware.updateTime))
                .append(",\"chapterlist\":[");
        for (int i = 0; i < cware.chapters.size(); i++) {
            Chapter chapter = cware.chapters.get(i);
            ret.append(i == 0 ? "{" : ",{").append("\"chapterid\":").append(StubServer.json(chapter.id))
                    .append(",\"chaptertname\":").append(StubServer.json(chapter.name))
                    .append(",\"order\":").append(StubServer.json(chapter.order)).append(",\"videoChapterList\":[");
            for (int j = 0; j < chapter.videos.size(); j++) {
                Video v = chapter.videos.get(j);
                ret.append(j == 0 ? "" : ",").append(StubServer.jsonObject("videoname", v.name, "title", v.name,
                        "videoOrder", v.order, "chapterid", chapter.id, "audiourl", v.audiourl, "videourl",
                        v.videourl, "NodeID", v.node, "length", v.length));
            }
            ret.append("]}");
        }
        ret.append("]}");
        call.json("{\"code\":1,\"ret\":" + StubServer.json(StubServer.encodeParam(ret.toString())) + "}");
    }
}
