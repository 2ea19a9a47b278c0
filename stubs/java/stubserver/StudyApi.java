package stubserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import stubserver.StubServer.Call;
import stubserver.StubServer.Handler;
import stubserver.StubServer.Xml;
import stubserver.Store.Area;
import stubserver.Store.Chapter;
import stubserver.Store.Course;
import stubserver.Store.Courseware;
import stubserver.Store.LoginType;
import stubserver.Store.Member;
import stubserver.Store.Point;
import stubserver.Store.Province;
import stubserver.Store.Question;
import stubserver.Store.Video;

/**
 * Stand-in server (stubs/): the study host's answers (study.example: areas, login types, login, courses and study
 * time, uploads, knowledge points and their tests, instructions, web links) and courses.example's course detail.
 * Not part of the app.
 */
class StudyApi {

    static final String LOGIN_URL = "http://study.example/MobileApi/JxjyLogin/Login";

    static void register(Map<String, Handler> routes) {
        routes.put("/mobileapi/jxjylogin/getarea", StudyApi::areas);
        routes.put("/mobileapi/jxjylogin/getlogintype", StudyApi::loginTypes);
        routes.put("/mobileapi/jxjylogin/login", StudyApi::login);
        routes.put("/mobileapi/jxjystudytime/getuserstudytime", StudyApi::courses);
        routes.put("/mobileapi/jxjystudytime/getstudyshuoming", StudyApi::instruction);
        routes.put("/mobileapi/jxjyupload/sethistory", StudyApi::uploadStudyTime);
        routes.put("/mobileapi/jxjyupload/setpointlogin", StudyApi::uploadPointAnswers);
        routes.put("/mobileapi/jxjypoint/getcoursevideopoint", StudyApi::points);
        routes.put("/mobileapi/jxjypoint/getcoursepointtk", StudyApi::pointTest);
        routes.put("/mobileapi/geturl.xml", StudyApi::webUrls);
        routes.put("/course/getcoursedetail", StudyApi::courseDetail);
    }

    /** GetArea: every province with its areas; a province's id comes before its area list. */
    static void areas(Call call) throws Exception {
        Xml xml = new Xml().open("ret").el("code", "0");
        for (Province p : StubServer.store().provinces) {
            xml.open("a").el("id", p.id).el("title", p.title).el("acode", p.acode).el("isExam", p.isExam)
                    .el("isSimulation", p.isSimulation).open("alist");
            for (Area a : p.areas) {
                xml.open("aShow").el("id", a.id).el("title", a.title).el("acode", a.acode).el("isExam", a.isExam)
                        .el("isSimulation", a.isSimulation).close("aShow");
            }
            xml.close("alist").close("a");
        }
        call.xml(xml.close("ret"));
    }

    /** GetLoginType: the login types of the area agentID, each with its login URL and fields. */
    static void loginTypes(Call call) throws Exception {
        Area area = StubServer.store().areas.get(call.param("agentID"));
        if (area == null) {
            call.xml(new Xml().open("ret").el("code", "-1").el("msg", "地区不存在").close("ret"));
            return;
        }
        Xml xml = new Xml().open("ret").el("code", "0");
        for (LoginType type : area.loginTypes) {
            xml.open("xtype").el("loginTypeID", type.id).el("agentID", area.id).el("typename", type.name)
                    .el("loginurl", LOGIN_URL + "?loginTypeID=" + type.id).el("loginmemo", type.memo)
                    .el("LockScreenSecond", type.lockScreenSecond).el("StudyMemo", type.studyMemo).open("fieldlist");
            for (String[] field : type.fields) {
                xml.el("Field", field[2], "type", field[0], "order", field[1]);
            }
            xml.close("fieldlist").close("xtype");
        }
        call.xml(xml.close("ret"));
    }

    /**
     * Login (the URL that GetLoginType gives): -2 unknown area or empty fields, -1 a login type the area lacks,
     * -3 unknown member or wrong password, 0 with uid, MemberID, isPay (the member's paid state) and OpenCourse.
     */
    static void login(Call call) throws Exception {
        Area area = StubServer.store().areas.get(call.param("agentID"));
        String id = call.param("f1");
        String password = call.param("f2");
        Xml xml = new Xml().open("ret");
        if (area == null || id.isEmpty() || password.isEmpty()) {
            call.xml(xml.el("code", "-2").el("moreInfo", "登录信息错误").close("ret"));
            return;
        }
        LoginType type = null;
        for (LoginType t : area.loginTypes) {
            if (t.id.equals(call.param("loginTypeID"))) {
                type = t;
            }
        }
        if (type == null) {
            call.xml(xml.el("code", "-1").el("moreInfo", "登录方式不存在").close("ret"));
            return;
        }
        Member member = null;
        for (Member m : area.members) {
            if (id.equals(m.get(type.by))) {
                member = m;
            }
        }
        if (member == null || !password.equals(member.get("password"))) {
            call.xml(xml.el("code", "-3").el("moreInfo", "用户名或密码错误").close("ret"));
            return;
        }
        boolean paid = StubServer.store().isPaid(member.get("uid"));
        boolean open = !member.courses.isEmpty();
        call.xml(xml.el("code", "0").el("uid", member.get("uid")).el("MemberID", member.get("memberId"))
                .el("isPay", paid ? "1" : "0").el("OpenCourse", open ? "1" : "0")
                .el("moreInfo", !paid ? "未缴费" : open ? "" : "未开通课程").close("ret"));
    }

    /** GetUserStudyTime: the member's courses and coursewares, each with its study seconds. */
    static void courses(Call call) throws Exception {
        Member member = member(call);
        if (member == null) {
            call.xml(new Xml().open("ret").el("code", "-1").el("msg", "用户不存在").close("ret"));
            return;
        }
        Xml xml = new Xml().open("ret").el("code", "0").el("username", member.get("uid"));
        for (Course course : member.courses) {
            xml.open("course").el("id", course.id).el("agentID", member.area.id).el("name", course.name)
                    .el("enddate", course.enddate).el("candownload", course.candownload)
                    .el("studyMemo", course.studyMemo).el("sid", course.sid);
            for (Courseware cware : course.coursewares) {
                xml.open("courseware").el("id", cware.id).el("cwareid", cware.cwareid).el("name", cware.name)
                        .el("mobileopen", cware.mobileopen).el("pointOpenMode", cware.pointOpenMode)
                        .el("pathurl", cware.pathurl)
                        .el("StudyTime", String.valueOf(StubServer.store().studySeconds(member, cware.id)))
                        .close("courseware");
            }
            xml.close("course");
        }
        call.xml(xml.close("ret"));
    }

    /** The member uid of the area agentID, or null. */
    static Member member(Call call) {
        Member member = StubServer.store().members.get(call.param("uid"));
        return member != null && member.area.id.equals(call.param("agentID")) ? member : null;
    }

    /** GetStudyShuoMing: the instructions of the course StudyID (its sid), or of the area when StudyID is empty. */
    static void instruction(Call call) throws Exception {
        String text = null;
        if (!call.param("StudyID").isEmpty()) {
            Course course = StubServer.store().courseBySid(call.param("StudyID"));
            text = course == null ? null : course.instruction;
        } else {
            Area area = StubServer.store().areas.get(call.param("agentID"));
            text = area == null ? null : area.instruction;
        }
        Xml xml = new Xml().open("ret");
        if (text == null) {
            xml.el("code", "-1").el("ShuoMing", "暂无培训说明");
        } else {
            xml.el("code", "0").el("ShuoMing", text);
        }
        call.xml(xml.el("moreInfo", "").close("ret"));
    }

    /**
     * SetHistory: adds each Node's Time (seconds) to its member's (UID) courseware (courseid). All or nothing: one
     * bad Node refuses the upload with a msg (the app's parser reads a msg as failure, its absence as success).
     */
    static void uploadStudyTime(Call call) throws Exception {
        Document doc = call.bodyXml();
        if (doc == null) {
            refuse(call, "数据格式错误");
            return;
        }
        List<String[]> rows = new ArrayList<String[]>();
        for (Map<String, String> node : nodes(doc)) {
            Member member = StubServer.store().members.get(node.get("UID"));
            String cwareId = node.get("courseid");
            if (member == null || Store.courseOf(member, cwareId) == null) {
                refuse(call, "无此用户或课件：" + node.get("UID") + " " + cwareId);
                return;
            }
            try {
                if (Long.parseLong(node.get("Time")) < 0) {
                    throw new NumberFormatException();
                }
            } catch (NumberFormatException e) {
                refuse(call, "学习时间有误：" + node.get("Time"));
                return;
            }
            rows.add(new String[] { member.get("uid"), cwareId, node.get("Time") });
        }
        StubServer.store().addStudy(rows);
        call.xml(new Xml().open("ret").el("code", "0").close("ret"));
    }

    /** SetPointLogin: keeps each Node (a point-test answer) with the uploader's Uid, MemberID, agentID, DeviceID. */
    static void uploadPointAnswers(Call call) throws Exception {
        Document doc = call.bodyXml();
        if (doc == null) {
            refuse(call, "数据格式错误");
            return;
        }
        Map<String, String> head = new HashMap<String, String>();
        for (String name : new String[] { "DeviceID", "MemberID", "Uid", "agentID" }) {
            NodeList found = doc.getDocumentElement().getElementsByTagName(name);
            head.put(name, found.getLength() == 0 ? "" : found.item(0).getTextContent());
        }
        if (!StubServer.store().members.containsKey(head.get("Uid"))) {
            refuse(call, "用户不存在");
            return;
        }
        for (Map<String, String> node : nodes(doc)) {
            node.putAll(head);
            StubServer.store().receive("points", node);
        }
        call.xml(new Xml().open("ret").el("code", "0").close("ret"));
    }

    private static void refuse(Call call, String reason) throws Exception {
        call.xml(new Xml().open("ret").el("code", "-1").el("msg", reason).close("ret"));
    }

    /** Each Node element of the body as its children's names and texts. */
    private static List<Map<String, String>> nodes(Document doc) {
        List<Map<String, String>> nodes = new ArrayList<Map<String, String>>();
        NodeList list = doc.getDocumentElement().getElementsByTagName("Node");
        for (int i = 0; i < list.getLength(); i++) {
            Map<String, String> node = new HashMap<String, String>();
            for (Node n = list.item(i).getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n instanceof Element) {
                    node.put(n.getNodeName(), n.getTextContent().trim());
                }
            }
            nodes.add(node);
        }
        return nodes;
    }

    /** GetCourseVideoPoint: the knowledge points of every video of courseware scid. */
    static void points(Call call) throws Exception {
        Courseware cware = StubServer.store().coursewares.get(call.param("scid"));
        Xml xml = new Xml().open("ret");
        if (cware == null) {
            call.xml(xml.el("code", "-1").el("msg", "课件不存在").el("totalRecord", "0").close("ret"));
            return;
        }
        List<Point> points = new ArrayList<Point>();
        for (Chapter chapter : cware.chapters) {
            for (Video video : chapter.videos) {
                points.addAll(video.points);
            }
        }
        xml.el("code", "0").el("msg", "").el("totalRecord", String.valueOf(points.size())).open("items");
        for (Point p : points) {
            xml.open("record").el("PointID", p.id).el("VideoID", p.video.node).el("PointName", p.name)
                    .el("PointTime", p.time).el("backTime", p.backTime).el("TestID", p.testId).close("record");
        }
        call.xml(xml.close("items").close("ret"));
    }

    /**
     * GetCoursePointTK: the questions of test TestID of point Pointid (in courseware scid): -1 unknown point, -2
     * the point is in another courseware, -3 the point has no such test.
     */
    static void pointTest(Call call) throws Exception {
        Point point = null;
        for (Video video : StubServer.store().videos.values()) {
            for (Point p : video.points) {
                if (p.id.equals(call.param("Pointid"))) {
                    point = p;
                }
            }
        }
        Xml xml = new Xml().open("ret");
        String scid = call.param("scid");
        if (point == null) {
            xml.el("code", "-1").el("msg", "知识点不存在");
        } else if (!scid.isEmpty() && !scid.equals(point.video.courseware.id)) {
            xml.el("code", "-2").el("msg", "知识点不属于该课件");
        } else if ("0".equals(point.testId) || !point.testId.equals(call.param("TestID"))) {
            xml.el("code", "-3").el("msg", "该知识点没有此测试");
        } else {
            xml.el("code", "0").el("msg", "").el("totalRecord", String.valueOf(point.questions.size())).open("items");
            int number = 0;
            for (Question q : point.questions) {
                xml.open("record").el("PointTitle", point.name).el("ForumID", point.forumId)
                        .el("PointNum", String.valueOf(++number)).el("TID", q.id).el("TClass", q.type)
                        .el("TContent", q.content).el("TAnswer", q.answer).el("TAnaly", q.analysis)
                        .el("TSelNum", q.optionNum).close("record");
            }
            xml.close("items");
        }
        call.xml(xml.close("ret"));
    }

    /** GetUrl.xml: the four web links. */
    static void webUrls(Call call) throws Exception {
        Xml xml = new Xml().open("ret");
        for (Map.Entry<String, String> link : StubServer.store().links.entrySet()) {
            xml.el(link.getKey(), link.getValue());
        }
        call.xml(xml.close("ret"));
    }

    /** getCourseDetail: the chapters and videos of the courseware whose id ends in "-" + classid. */
    static void courseDetail(Call call) throws Exception {
        Courseware cware = StubServer.store().coursewareByPart(call.param("classid"));
        Xml xml = new Xml().open("ret");
        if (cware == null) {
            call.xml(xml.el("code", "-1").el("msg", "课件不存在").close("ret"));
            return;
        }
        xml.el("code", "0").open("chapterlist");
        for (Chapter chapter : cware.chapters) {
            xml.open("c").el("chapterid", chapter.id).el("chaptertname", chapter.name).el("order", chapter.order)
                    .close("c");
        }
        xml.close("chapterlist");
        for (Chapter chapter : cware.chapters) {
            for (Video v : chapter.videos) {
                xml.open("courseware").el("NodeID", v.node).el("chapterid", chapter.id).el("title", v.name)
                        .el("videourl", v.videourl).el("audiourl", v.audiourl).el("length", v.length)
                        .close("courseware");
            }
        }
        call.xml(xml.close("ret"));
    }
}
