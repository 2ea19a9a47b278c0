package stubserver;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Stand-in server (stubs/): the data set read from store.xml, and the state that requests change (paid members,
 * uploaded study time, point-test answers, exam submissions, feedback and other uploads, issued tokens).
 * Not part of the app.
 */
public class Store {

    public static class Province {
        public String id, title, acode, isExam, isSimulation;
        public List<Area> areas = new ArrayList<Area>();
    }

    public static class Area {
        public String id, title, acode, isExam, isSimulation, instruction;
        public List<LoginType> loginTypes = new ArrayList<LoginType>();
        public List<Member> members = new ArrayList<Member>();
    }

    public static class LoginType {
        public String id, name, by, lockScreenSecond, memo, studyMemo;
        /** Each field: type, order, label. */
        public List<String[]> fields = new ArrayList<String[]>();
    }

    public static class Member {
        public Area area;
        public Map<String, String> attributes = new HashMap<String, String>();
        public List<Course> courses = new ArrayList<Course>();
        /** Study seconds per courseware id that the data set starts with. */
        public Map<String, Long> studied = new HashMap<String, Long>();

        public String get(String name) {
            return attributes.get(name);
        }
    }

    public static class Course {
        public String id, name, enddate, candownload, sid, studyMemo, instruction;
        public List<Courseware> coursewares = new ArrayList<Courseware>();
        public List<Exam> exams = new ArrayList<Exam>();
    }

    public static class Courseware {
        public String id, cwareid, name, mobileopen, pointOpenMode, pathurl, updateTime;
        public List<Chapter> chapters = new ArrayList<Chapter>();
    }

    public static class Chapter {
        public String id, name, order;
        public List<Video> videos = new ArrayList<Video>();
    }

    public static class Video {
        public String node, name, order, length, videourl, audiourl;
        public Chapter chapter;
        public Courseware courseware;
        public List<Point> points = new ArrayList<Point>();
        /** Lecture-note paragraphs: id, start second and text. */
        public List<String[]> paragraphs = new ArrayList<String[]>();
    }

    public static class Point {
        public String id, name, time, backTime, testId = "0", forumId = "";
        public Video video;
        public List<Question> questions = new ArrayList<Question>();
    }

    /** A question of a point test or of an exam paper. */
    public static class Question {
        public String id, type, score, optionNum, answer, content, analysis;
    }

    public static class Exam {
        public String id, title, type, totalTime, maxNum, description;
        public Course course;
        public List<Question> questions = new ArrayList<Question>();
    }

    public final Map<String, String> app = new HashMap<String, String>();
    public final Map<String, String> links = new LinkedHashMap<String, String>();
    public final List<Province> provinces = new ArrayList<Province>();
    public final Map<String, Area> areas = new HashMap<String, Area>();
    public final Map<String, Member> members = new HashMap<String, Member>();
    public final Map<String, Course> courses = new LinkedHashMap<String, Course>();
    public final Map<String, Courseware> coursewares = new HashMap<String, Courseware>();
    public final Map<String, Video> videos = new HashMap<String, Video>();
    public final Map<String, Exam> exams = new HashMap<String, Exam>();

    private final Set<String> paid = new HashSet<String>();
    private final Map<String, Long> studyAdded = new HashMap<String, Long>();
    private final Map<String, Integer> submissions = new HashMap<String, Integer>();
    private final Map<String, List<Map<String, String>>> received = new HashMap<String, List<Map<String, String>>>();

    public static Store load() {
        try (InputStream in = Store.class.getResourceAsStream("store.xml")) {
            return new Store(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement());
        } catch (Exception e) {
            throw new IllegalStateException("cannot read stubserver/store.xml", e);
        }
    }

    private Store(Element root) {
        Element appElement = children(root, "app").get(0);
        for (String name : new String[] { "versionCode", "versionName", "downloadpath" }) {
            app.put(name, appElement.getAttribute(name));
        }
        Element linkElement = children(root, "links").get(0);
        for (int i = 1; i <= 4; i++) {
            links.put("url" + i, linkElement.getAttribute("url" + i));
        }
        for (Element c : children(root, "course")) {
            readCourse(c);
        }
        for (Element p : children(root, "province")) {
            Province province = new Province();
            province.id = p.getAttribute("id");
            province.title = p.getAttribute("title");
            province.acode = p.getAttribute("acode");
            province.isExam = p.getAttribute("isExam");
            province.isSimulation = p.getAttribute("isSimulation");
            for (Element a : children(p, "area")) {
                province.areas.add(readArea(a));
            }
            provinces.add(province);
        }
    }

    private Area readArea(Element a) {
        Area area = new Area();
        area.id = a.getAttribute("id");
        area.title = a.getAttribute("title");
        area.acode = a.getAttribute("acode");
        area.isExam = a.getAttribute("isExam");
        area.isSimulation = a.getAttribute("isSimulation");
        area.instruction = text(a, "instruction");
        for (Element t : children(a, "loginType")) {
            LoginType type = new LoginType();
            type.id = t.getAttribute("id");
            type.name = t.getAttribute("name");
            type.by = t.getAttribute("by");
            type.lockScreenSecond = t.getAttribute("lockScreenSecond");
            type.memo = text(t, "memo");
            type.studyMemo = text(t, "studyMemo");
            for (Element f : children(t, "field")) {
                type.fields.add(new String[] { f.getAttribute("type"), f.getAttribute("order"), f.getTextContent() });
            }
            area.loginTypes.add(type);
        }
        for (Element m : children(a, "member")) {
            Member member = new Member();
            member.area = area;
            for (int i = 0; i < m.getAttributes().getLength(); i++) {
                Node attribute = m.getAttributes().item(i);
                member.attributes.put(attribute.getNodeName(), attribute.getNodeValue());
            }
            for (String courseId : member.get("courses").trim().split("\\s+")) {
                if (courses.containsKey(courseId)) {
                    member.courses.add(courses.get(courseId));
                }
            }
            for (Element s : children(m, "studied")) {
                member.studied.put(s.getAttribute("cware"), Long.valueOf(s.getAttribute("seconds")));
            }
            area.members.add(member);
            members.put(member.get("uid"), member);
        }
        areas.put(area.id, area);
        return area;
    }

    private void readCourse(Element c) {
        Course course = new Course();
        course.id = c.getAttribute("id");
        course.name = c.getAttribute("name");
        course.enddate = c.getAttribute("enddate");
        course.candownload = c.getAttribute("candownload");
        course.sid = c.getAttribute("sid");
        course.studyMemo = text(c, "studyMemo");
        course.instruction = text(c, "instruction");
        for (Element w : children(c, "courseware")) {
            Courseware cware = new Courseware();
            cware.id = w.getAttribute("id");
            cware.cwareid = w.getAttribute("cwareid");
            cware.name = w.getAttribute("name");
            cware.mobileopen = w.getAttribute("mobileopen");
            cware.pointOpenMode = w.getAttribute("pointOpenMode");
            cware.pathurl = w.getAttribute("pathurl");
            cware.updateTime = w.getAttribute("updateTime");
            for (Element h : children(w, "chapter")) {
                Chapter chapter = new Chapter();
                chapter.id = h.getAttribute("id");
                chapter.name = h.getAttribute("name");
                chapter.order = h.getAttribute("order");
                for (Element v : children(h, "video")) {
                    chapter.videos.add(readVideo(v, chapter, cware));
                }
                cware.chapters.add(chapter);
            }
            course.coursewares.add(cware);
            coursewares.put(cware.id, cware);
        }
        for (Element e : children(c, "exam")) {
            Exam exam = new Exam();
            exam.id = e.getAttribute("id");
            exam.title = e.getAttribute("title");
            exam.type = e.getAttribute("type");
            exam.totalTime = e.getAttribute("totalTime");
            exam.maxNum = e.getAttribute("maxNum");
            exam.description = text(e, "description");
            exam.course = course;
            for (Element q : children(e, "question")) {
                Question question = new Question();
                question.id = q.getAttribute("id");
                question.type = q.getAttribute("type");
                question.score = q.getAttribute("score");
                question.optionNum = q.getAttribute("optionNum");
                question.answer = q.getAttribute("answer");
                question.content = q.getTextContent().trim();
                exam.questions.add(question);
            }
            course.exams.add(exam);
            exams.put(exam.id, exam);
        }
        courses.put(course.id, course);
    }

    private Video readVideo(Element v, Chapter chapter, Courseware cware) {
        Video video = new Video();
        video.node = v.getAttribute("node");
        video.name = v.getAttribute("name");
        video.order = v.getAttribute("order");
        video.length = v.getAttribute("length");
        video.videourl = v.getAttribute("videourl");
        video.audiourl = v.getAttribute("audiourl");
        video.chapter = chapter;
        video.courseware = cware;
        for (Element p : children(v, "point")) {
            Point point = new Point();
            point.id = p.getAttribute("id");
            point.name = p.getAttribute("name");
            point.time = p.getAttribute("time");
            point.backTime = p.getAttribute("backTime");
            point.video = video;
            for (Element t : children(p, "test")) {
                point.testId = t.getAttribute("id");
                point.forumId = t.getAttribute("forumId");
                for (Element q : children(t, "question")) {
                    Question question = new Question();
                    question.id = q.getAttribute("tid");
                    question.type = q.getAttribute("type");
                    question.optionNum = q.getAttribute("selNum");
                    question.answer = q.getAttribute("answer");
                    question.content = text(q, "content");
                    question.analysis = text(q, "analysis");
                    point.questions.add(question);
                }
            }
            video.points.add(point);
        }
        for (Element l : children(v, "lecture")) {
            for (Element p : children(l, "p")) {
                video.paragraphs.add(new String[] { p.getAttribute("id"), p.getAttribute("time"),
                        p.getTextContent().trim() });
            }
        }
        videos.put(video.node, video);
        return video;
    }

    private static List<Element> children(Element parent, String name) {
        List<Element> found = new ArrayList<Element>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && n.getNodeName().equals(name)) {
                found.add((Element) n);
            }
        }
        return found;
    }

    private static String text(Element parent, String name) {
        List<Element> found = children(parent, name);
        return found.isEmpty() ? "" : found.get(0).getTextContent().trim();
    }

    /** The courseware whose id ends in "-" + the given part (the app sends the part after the first '-'). */
    public Courseware coursewareByPart(String part) {
        for (Courseware cware : coursewares.values()) {
            if (cware.id.substring(cware.id.indexOf('-') + 1).equals(part)) {
                return cware;
            }
        }
        return null;
    }

    public Course courseBySid(String sid) {
        for (Course course : courses.values()) {
            if (course.sid.equals(sid)) {
                return course;
            }
        }
        return null;
    }

    /** The member's own course that holds this courseware, or null. */
    public static Course courseOf(Member member, String cwareId) {
        for (Course course : member.courses) {
            for (Courseware cware : course.coursewares) {
                if (cware.id.equals(cwareId)) {
                    return course;
                }
            }
        }
        return null;
    }

    public synchronized boolean isPaid(String uid) {
        return paid.contains(uid);
    }

    public synchronized void markPaid(String uid) {
        if (!members.containsKey(uid)) {
            throw new IllegalArgumentException("no member with uid " + uid);
        }
        paid.add(uid);
    }

    /** Study seconds of a member in a courseware: the data set's own plus every SetHistory upload. */
    public synchronized long studySeconds(Member member, String cwareId) {
        Long base = member.studied.get(cwareId);
        Long added = studyAdded.get(member.get("uid") + "|" + cwareId);
        return (base == null ? 0 : base) + (added == null ? 0 : added);
    }

    public synchronized void addStudy(List<String[]> uidCwareSeconds) {
        for (String[] row : uidCwareSeconds) {
            String key = row[0] + "|" + row[1];
            Long added = studyAdded.get(key);
            studyAdded.put(key, (added == null ? 0 : added) + Long.parseLong(row[2]));
        }
    }

    public synchronized int submissions(String uid, String examId) {
        Integer count = submissions.get(uid + "|" + examId);
        return count == null ? 0 : count;
    }

    public synchronized void addSubmission(String uid, String examId) {
        submissions.put(uid + "|" + examId, submissions(uid, examId) + 1);
    }

    /** Keeps what an upload endpoint received, under its name. */
    public synchronized void receive(String what, Map<String, String> values) {
        List<Map<String, String>> list = received.get(what);
        if (list == null) {
            list = new ArrayList<Map<String, String>>();
            received.put(what, list);
        }
        list.add(values);
    }

    public synchronized List<Map<String, String>> received(String what) {
        List<Map<String, String>> list = received.get(what);
        return list == null ? new ArrayList<Map<String, String>>() : new ArrayList<Map<String, String>>(list);
    }
}
