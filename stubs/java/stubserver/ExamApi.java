package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import stubserver.StubServer.Call;
import stubserver.StubServer.Handler;
import stubserver.StubServer.Xml;
import stubserver.Store.Course;
import stubserver.Store.Exam;
import stubserver.Store.Member;
import stubserver.Store.Question;

/**
 * Stand-in server (stubs/): the exam host's answers (exam.example: paper list, paper content, grading of a
 * submitted paper). Element names are case-sensitive in the app's exam parsers. Not part of the app.
 */
class ExamApi {

    static final String OFFICIAL = "正式考试";

    /** Papers with a higher ExamMaxNum may be taken any number of times. */
    static final int UNLIMITED = 500;

    static void register(Map<String, Handler> routes) {
        routes.put("/mobileapi/jxjyexam/getexam", ExamApi::papers);
        routes.put("/mobileapi/jxjyexam/getexamtikucontent", ExamApi::content);
        routes.put("/mobileapi/jxjyupload/setexamdata", ExamApi::grade);
    }

    /**
     * GetExam: the papers of the member's course sid that its area holds (isExam: official ones, isSimulation: mock
     * ones), with the member's submissions as UserExamNum; isCanExam 0 once they reach ExamMaxNum.
     */
    static void papers(Call call) throws Exception {
        Member member = StudyApi.member(call);
        Course course = member == null ? null : StubServer.store().courseBySid(call.param("sid"));
        Xml xml = new Xml().open("ret");
        if (course == null || !member.courses.contains(course)) {
            call.xml(xml.el("code", "-1").el("msg", member == null ? "用户不存在" : "课程不存在").close("ret"));
            return;
        }
        xml.el("code", "0");
        for (Exam exam : course.exams) {
            boolean official = OFFICIAL.equals(exam.type);
            if (!"1".equals(official ? member.area.isExam : member.area.isSimulation)) {
                continue;
            }
            int used = StubServer.store().submissions(member.get("uid"), exam.id);
            boolean can = canTake(exam, used);
            xml.open("exam").el("title", exam.title).el("examID", exam.id).el("isCanExam", can ? "1" : "0")
                    .el("examTotalTime", exam.totalTime).el("moreInfo", can ? "" : "考试次数已用完")
                    .el("examType", exam.type).el("ExamMaxNum", exam.maxNum).el("UserExamNum", String.valueOf(used))
                    .el("ExamShuoming", exam.description).close("exam");
        }
        call.xml(xml.close("ret"));
    }

    private static boolean canTake(Exam exam, int used) {
        int max = Integer.parseInt(exam.maxNum);
        return max > UNLIMITED || used < max;
    }

    /** The paper examID if the member uid (of area agentID) has its course, else null. */
    private static Exam paper(Member member, String examId) {
        Exam exam = StubServer.store().exams.get(examId);
        return member == null || exam == null || !member.courses.contains(exam.course) ? null : exam;
    }

    /** GetExamTikuContent: the paper's questions without their answers. */
    static void content(Call call) throws Exception {
        Exam exam = paper(StudyApi.member(call), call.param("examID"));
        Xml xml = new Xml().open("ret");
        if (exam == null) {
            call.xml(xml.el("code", "-1").el("msg", "试卷不存在").close("ret"));
            return;
        }
        xml.el("code", "0");
        for (Question q : exam.questions) {
            xml.open("Question").el("QID", q.id).el("QType", q.type).el("QScore", q.score).el("QContent", q.content)
                    .el("OptionNum", q.optionNum).close("Question");
        }
        call.xml(xml.close("ret"));
    }

    /**
     * SetExamData: grades the submitted answers against the paper and counts the submission. Answers UserScore (-1
     * when refused, with the reason in Msg), FullMarks, and RightAnswer "qid,answer$qid,answer..." in the order of
     * the submitted questions.
     */
    static void grade(Call call) throws Exception {
        Document doc = call.bodyXml();
        Xml xml = new Xml().open("ret");
        if (doc == null) {
            call.xml(refusal(xml, "数据格式错误"));
            return;
        }
        Element root = doc.getDocumentElement();
        Member member = StubServer.store().members.get(first(root, "Uid"));
        if (member != null && !member.area.id.equals(first(root, "agentID"))) {
            member = null;
        }
        Exam exam = paper(member, first(root, "examID"));
        if (exam == null) {
            call.xml(refusal(xml, member == null ? "用户不存在" : "试卷不存在"));
            return;
        }
        if (!canTake(exam, StubServer.store().submissions(member.get("uid"), exam.id))) {
            call.xml(refusal(xml, "考试次数已用完"));
            return;
        }
        int score = 0;
        int full = 0;
        for (Question q : exam.questions) {
            full += Integer.parseInt(q.score);
        }
        List<String> rights = new ArrayList<String>();
        NodeList submitted = root.getElementsByTagName("Question");
        for (int i = 0; i < submitted.getLength(); i++) {
            Element s = (Element) submitted.item(i);
            Question q = question(exam, first(s, "QID"));
            if (q == null) {
                call.xml(refusal(xml, "试题不属于本试卷：" + first(s, "QID")));
                return;
            }
            if (options(q.answer, q.type).equals(options(first(s, "QAnswer"), q.type))) {
                score += Integer.parseInt(q.score);
            }
            rights.add(q.id + "," + q.answer);
        }
        StubServer.store().addSubmission(member.get("uid"), exam.id);
        call.xml(xml.el("UserScore", String.valueOf(score)).el("FullMarks", String.valueOf(full))
                .el("RightAnswer", String.join("$", rights)).el("Msg", "交卷成功").close("ret"));
    }

    private static Xml refusal(Xml xml, String reason) {
        return xml.el("UserScore", "-1").el("FullMarks", "0").el("RightAnswer", "").el("Msg", reason).close("ret");
    }

    private static Question question(Exam exam, String id) {
        for (Question q : exam.questions) {
            if (q.id.equals(id)) {
                return q;
            }
        }
        return null;
    }

    /**
     * The chosen options of an answer as 0-based indexes: letters A, B... for choice questions; for true/false ones
     * (type 3) also Y/对/正确 for the first option and N/错/错误 for the second. Other characters are ignored.
     */
    static Set<Integer> options(String answer, String type) {
        Set<Integer> chosen = new TreeSet<Integer>();
        String a = answer.trim().toUpperCase(Locale.ROOT);
        if ("3".equals(type) && (a.equals("Y") || a.equals("对") || a.equals("正确"))) {
            chosen.add(0);
        } else if ("3".equals(type) && (a.equals("N") || a.equals("错") || a.equals("错误"))) {
            chosen.add(1);
        } else {
            for (char c : a.toCharArray()) {
                if (c >= 'A' && c <= 'Z') {
                    chosen.add(c - 'A');
                }
            }
        }
        return chosen;
    }

    private static String first(Element parent, String tag) {
        NodeList found = parent.getElementsByTagName(tag);
        return found.getLength() == 0 ? "" : found.item(0).getTextContent().trim();
    }
}
