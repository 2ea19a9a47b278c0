package stubserver;

import java.util.HashMap;
import java.util.Map;

import stubserver.StubServer.Call;
import stubserver.StubServer.Handler;

/**
 * Stand-in server (stubs/): the analysis API's answers (/analysisApi on manage.mobile.example and stats.example:
 * signature check, update check, feedback and the usage uploads). Not part of the app.
 */
class AnalysisApi {

    static void register(Map<String, Handler> routes) {
        routes.put("/analysisapi/checksign.shtm", AnalysisApi::checkSign);
        routes.put("/analysisapi/getappversion.shtm", AnalysisApi::appVersion);
        routes.put("/analysisapi/uploadfeedback.shtm", call -> keep(call, "feedback", "content"));
        routes.put("/analysisapi/updateappmemberlevel.shtm", call -> keep(call, "memberLevel", "memberLevel"));
        routes.put("/analysisapi/uploadusetime.shtm", call -> keep(call, "useTime", "totaltime"));
        routes.put("/analysisapi/batchuploadbaseinfo.shtm", call -> keep(call, "phoneInfo", "content"));
    }

    /** checkSign: a licence check, so it always refuses (code 0) and names where the official app is. */
    static void checkSign(Call call) throws Exception {
        call.json(StubServer.jsonObject("code", "0", "msg", "签名校验未通过", "downloadpath",
                StubServer.store().app.get("downloadpath")));
    }

    /** getAppVersion: the current version of the app for a request that names its appkey and version. */
    static void appVersion(Call call) throws Exception {
        if (call.param("appkey").isEmpty() || call.param("version").isEmpty()) {
            call.json(StubServer.jsonObject("code", "0", "msg", "参数错误"));
            return;
        }
        Map<String, String> app = StubServer.store().app;
        call.json(StubServer.jsonObject("code", "1", "versionCode", app.get("versionCode"), "versionName",
                app.get("versionName"), "downloadpath", app.get("downloadpath")));
    }

    /** Keeps the request's parameters under the given name when it carries the required one. */
    static void keep(Call call, String what, String required) throws Exception {
        if (call.param(required).isEmpty()) {
            call.json(StubServer.jsonObject("code", "0", "msg", "缺少" + required));
            return;
        }
        StubServer.store().receive(what, new HashMap<String, String>(call.params));
        call.json(StubServer.jsonObject("code", "1", "msg", "提交成功"));
    }
}
