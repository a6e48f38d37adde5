/*
 * Exercises each local data store against a Robolectric application context. Dates come from
 * offsets to today, so results hold whatever day the tests run. Item 4 or 3, dated 40 days back,
 * sits past the default 31-day window and shows which queries apply that limit. Most steps assert
 * the number of rows a call changed and then reread through the getters. A shared helper turns
 * result lists into id lists so that order is compared too.
 */
package com.belmelio.homeroom_library;

import android.content.Context;

import com.belmelio.homeroom_library.database.EventsManager;
import com.belmelio.homeroom_library.database.HomeworkManager;
import com.belmelio.homeroom_library.database.InfoManager;
import com.belmelio.homeroom_library.database.NotesManager;
import com.belmelio.homeroom_library.database.RemindersManager;
import com.belmelio.homeroom_library.database.SurveysManager;
import com.belmelio.homeroom_library.database.TagManager;
import com.belmelio.homeroom_library.database.TopicsManager;
import com.belmelio.homeroom_library.database.discussiontopics.Topic;
import com.belmelio.homeroom_library.database.discussiontopics.TopicMessage;
import com.belmelio.homeroom_library.database.events.Event;
import com.belmelio.homeroom_library.database.homework.HomeworkItem;
import com.belmelio.homeroom_library.database.info.InfoItem;
import com.belmelio.homeroom_library.database.notes.Note;
import com.belmelio.homeroom_library.database.reminders.Reminder;
import com.belmelio.homeroom_library.database.surveys.Option;
import com.belmelio.homeroom_library.database.surveys.Question;
import com.belmelio.homeroom_library.database.surveys.Survey;
import com.belmelio.homeroom_library.database.tag.Tag;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.function.ToIntFunction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Each data store, under the default days-back setting (31 days). */
@RunWith(RobolectricTestRunner.class)
public class DataStoresTest {

    /**
     * Every store in these tests is built on this one application context.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void events() {
        EventsManager m = new EventsManager(context);
        m.open();
        // Offsets in days: event 1 in two days, 2 today, 3 yesterday and already read, 4 forty
        // days back.
        m.createEvent(event(1, 2, "false"));
        m.createEvent(event(2, 0, "false"));
        m.createEvent(event(3, -1, "true"));
        m.createEvent(event(4, -40, "false"));

        // Existence is decided by id alone, since this probe has a different date and no read
        // value.
        assertTrue(m.eventExists(event(4, 0, null)));
        assertNull(m.getEvent(9));

        assertEquals(1, m.markEventRead(1));
        // The update carries read "false", yet the next asserts show the new date with the earlier
        // read mark kept.
        assertEquals(1, m.updateEvent(event(1, 5, "false")));
        assertEquals(day(5) + "T10:00:00", m.getEvent(1).getStartDateTime());
        assertEquals("true", m.getEvent(1).getIsRead());

        assertEquals(Arrays.asList(1, 2, 3), ids(m.getAllEvents(true), Event::getId));
        // Event 1 was marked read and 3 was created read.
        assertEquals(1, m.getUnreadEventCount());   // 2; 4 is past the limit
        assertEquals(2, m.getUpcomingEventCount()); // in two days and today, not yesterday

        // commit() writes synchronously, so the store created next sees 50 days and brings event 4
        // back.
        context.getSharedPreferences("schooldays_prefs", Context.MODE_PRIVATE).edit()
                .putInt("days_back_setting", 50).commit();
        EventsManager wider = new EventsManager(context);
        wider.open();
        assertEquals(Arrays.asList(1, 2, 3, 4), ids(wider.getAllEvents(true), Event::getId));
        wider.close();

        // The two rows still unread are 2 and 4, which shows marking all read reaches past the
        // 31-day limit.
        assertEquals(2, m.markAllEventsRead());
        // Only the listed ids survive; 2 and 4 are removed.
        m.deleteExtraEvents(Arrays.asList(1, 3));
        assertEquals(Arrays.asList(1, 3), ids(m.getAllEvents(false), Event::getId));
        m.close();
    }

    @Test
    public void notes() {
        NotesManager m = new NotesManager(context);
        m.open();
        m.createNote(note(1, 0, "false"));
        m.createNote(note(2, -3, "true"));
        m.createNote(note(3, -40, "false"));

        // As with events, the updated date is stored while note 2 stays read.
        assertEquals(1, m.updateNote(note(2, -4, "false")));
        assertNull(m.getNote(9));
        assertEquals(day(-4), m.getNote(2).getDate());
        assertEquals("true", m.getNote(2).getIsRead());

        // Note 3, forty days back, falls outside the limit.
        assertEquals(Arrays.asList(1, 2), ids(m.getAllNotes(true), Note::getId));
        assertEquals(1, m.getUnreadNoteCount());
        // Only note 1 is dated today.
        assertEquals(1, m.getNotestodayCount());

        assertEquals(1, m.markNoteRead(1));
        assertEquals(0, m.getUnreadNoteCount());
        // After note 1 was marked read, only note 3 is still unread, so one row changes.
        assertEquals(1, m.markAllNotesRead());
        m.deleteExtraNotes(Arrays.asList(2));
        assertEquals(Arrays.asList(2), ids(m.getAllNotes(false), Note::getId));
        m.close();
    }

    @Test
    public void homework() {
        HomeworkManager m = new HomeworkManager(context);
        m.open();
        m.createHomeworkItem(task(1, 3, "false"));
        m.createHomeworkItem(task(2, 0, "false"));
        m.createHomeworkItem(task(3, -1, "true"));
        // The helper sets each task's second date seven days before its due date.
        m.createHomeworkItem(task(4, -40, "false"));

        assertTrue(m.homeworkitemExists(task(4, 0, null)));
        assertNull(m.getHomeworkItem(9));

        m.markHomeworkItemRead(1);
        assertEquals(1, m.updateHomeworkItem(task(1, 4, "false")));
        assertEquals(day(4), m.getHomeworkItem(1).getDateDue());
        assertEquals("true", m.getHomeworkItem(1).getIsRead());

        assertEquals(Arrays.asList(1, 2, 3), ids(m.getAllHomework(true), HomeworkItem::getId));
        assertEquals(1, m.getUnreadHomeworkItemCount());  // 2; 4 is past the limit
        assertEquals(2, m.getUpcomingHomeworkItemCount()); // due in three days and today

        // Task 1 was marked read and 3 was created read, so this changes tasks 2 and 4.
        assertEquals(2, m.markAllHomeworkItemsRead());
        m.deleteExtraHomeworkItems(Arrays.asList(2));
        assertEquals(Arrays.asList(2), ids(m.getAllHomework(false), HomeworkItem::getId));
        m.close();
    }

    @Test
    public void infoLinks() {
        InfoManager m = new InfoManager(context);
        m.open();
        m.createInfoItem(info(1, "Term dates"));
        m.createInfoItem(info(2, "Uniform"));

        // The helper builds each URL from the id.
        assertEquals("http://example.org/1", m.getInfoItem(1).getUrl());
        assertNull(m.getInfoItem(9));
        assertEquals(1, m.updateInfoItem(info(2, "Uniform list")));
        assertEquals("Uniform list", m.getInfoItem(2).getTitle());
        assertEquals(Arrays.asList(1, 2), ids(m.getAllInfoItems(), InfoItem::getId));

        m.deleteExtraInfoItems(Arrays.asList(2));
        assertEquals(Arrays.asList(2), ids(m.getAllInfoItems(), InfoItem::getId));
        // Existence is checked by id, so a null title does not matter.
        assertFalse(m.infoItemExists(info(1, null)));
        m.close();
    }

    @Test
    public void reminders() {
        RemindersManager m = new RemindersManager(context);
        m.open();
        m.createReminder(reminder(1, -2, "true"));
        m.createReminder(reminder(2, 0, "false"));
        m.createReminder(reminder(3, -1, "false"));
        m.createReminder(reminder(4, -40, "false"));

        // live ones newest first; the limit drops 4
        assertEquals(Arrays.asList(2, 3, 1), ids(m.getAllLiveReminders(true), Reminder::getId));
        // Reminder 1 was created read, and 4 is past the limit.
        assertEquals(2, m.getUnreadReminderCount());

        assertEquals(1, m.markReminderRead(3));
        // An expired reminder stays in the store but leaves the live list, as the next asserts
        // show.
        assertEquals(1, m.markReminderExpired(3));
        assertEquals(1, m.updateReminder(reminder(3, -3, "false")));
        assertEquals(day(-3), m.getReminder(3).getReminderDate());
        assertNull(m.getReminder(9));
        // The update passed read "false", yet reminder 3 stays read.
        assertEquals("true", m.getReminder(3).getIsRead());
        assertEquals(Arrays.asList(2, 1), ids(m.getAllLiveReminders(true), Reminder::getId));
        assertEquals(1, m.getUnreadReminderCount());

        m.deleteExtraReminders(Arrays.asList(2, 3));
        // The total counts the expired reminder 3 as well as reminder 2.
        assertEquals(2, m.getReminderCount());
        // Only reminder 2 is live, because 3 is expired.
        assertEquals(Arrays.asList(2), ids(m.getAllLiveReminders(false), Reminder::getId));
        m.close();
    }

    @Test
    public void tagsAndTheirLinksToItems() {
        TagManager m = new TagManager(context);
        m.open();
        // This constructor takes the active value directly, unlike the three-argument one used to
        // probe by id.
        m.createTag(new Tag(1, "Year 7", "#FFC107", "true"));
        m.createTag(new Tag(2, "Sport", "#2196F3", "false"));
        m.createTag(new Tag(3, "Music", "#000000", "true"));
        assertTrue(m.tagExists(new Tag(2, null, null)));
        // updateTag writes the active value it is given, which is why the sync copies the stored
        // one first.
        assertEquals(1, m.updateTag(new Tag(1, "Year 8", "#FFC107", "false")));
        assertEquals("false", m.getTag(1).getActive());
        assertNull(m.getTag(9));
        // Tag 1 was just switched off, and tag 2 was created off.
        assertEquals(2, m.getInactiveTags().size());
        m.deleteExtraTags(Arrays.asList(1, 2));
        assertEquals(Arrays.asList(1, 2), ids(m.getAllTags(), Tag::getId));

        long link1 = m.createTagItemJunction(1, 5, "Event");
        m.createTagItemJunction(2, 5, "Event");
        m.createTagItemJunction(2, 5, "Note");
        m.createTagItemJunction(1, 6, "Event");
        assertEquals(Arrays.asList(1, 2), m.getAllTagIdsForItem(5, "Event"));
        assertEquals(link1, m.getJunctionID(1, 5, "Event"));
        // No link means a junction id of 0, the value linkTags tests for.
        assertEquals(0, m.getJunctionID(1, 5, "Note"));
        assertFalse(m.junctionExists(1, 5, "Note"));

        // the server now lists only tag 1 for event 5
        m.deleteExtraTagJunctions(Arrays.asList(link1), m.getAllJuctionIdsForItem(5, "Event"));
        assertEquals(Arrays.asList(1), m.getAllTagIdsForItem(5, "Event"));
        // Only junctions belonging to item 5 of type "Event" were candidates for deletion, so the
        // "Note" link and item 6 keep theirs.
        assertEquals(Arrays.asList(2), m.getAllTagIdsForItem(5, "Note"));
        assertEquals(Arrays.asList(1), m.getAllTagIdsForItem(6, "Event"));

        m.deleteAllJunctionsForItem(5, "Note");
        assertEquals(0, m.getTagJuncionCountforItemId(5, "Note"));
        m.close();
    }

    @Test
    public void topicsAndTheirMessages() {
        TopicsManager m = new TopicsManager(context);
        m.open();
        m.createTopicItem(new Topic(1, "Trips", "d", "m", "c", "false", 1));
        m.createTopicItem(new Topic(2, "Rules", "d", "m", "c", "true", 3));
        m.createTopicItem(new Topic(3, "Fair", "d", "m", "c", "false", 2));
        m.createTopicItem(new Topic(4, "Choir", "d", "m", "c", "false", 10));
        assertNull(m.getTopic(9));
        assertEquals(1, m.updateTopic(new Topic(3, "Summer fair", "d", "m", "c", "false", 2)));
        assertEquals("Summer fair", m.getTopic(3).getTitle());
        assertTrue(m.topicExists(new Topic(3, null, null, null, null, null, 0)));
        // Choir at position 10 sorts after Fair at 2, so positions compare as numbers.
        assertEquals(Arrays.asList(2, 1, 3, 4), m.getAllTopicIDs()); // sticky first, then by position

        m.createTopicMessageItem(new TopicMessage(10, "first", "Ann", 1, "m", "2024-01-01 09:00"));
        m.createTopicMessageItem(new TopicMessage(11, "second", "Bob", 1, "m", "2024-01-02 09:00"));
        m.createTopicMessageItem(new TopicMessage(20, "other", "Cy", 2, "m", "2024-01-01 10:00"));
        assertEquals(1, m.updateTopicMessage(new TopicMessage(10, "edited", "Ann", 1, "m", "2024-01-01 09:00")));
        assertEquals("edited", m.getTopicMessage(10).getMessage());
        assertEquals(Arrays.asList(11, 10), ids(m.getAllTopicMessagesForTopic(1), TopicMessage::getId)); // newest first
        assertEquals(11, m.getLatestTopicMessageForTopic(1).getId());
        // A topic with no messages yields null rather than an empty message.
        assertNull(m.getLatestTopicMessageForTopic(3));

        // Only messages of topic 1 missing from the list are deleted; message 20 of topic 2 is
        // untouched.
        m.deleteExtraMessagesFromTopic(1, Arrays.asList(11));
        assertEquals(Arrays.asList(11, 20), ids(m.getAllTopicMessages(), TopicMessage::getId));
        // Deleting topic 2 also removes its message 20, leaving only 11.
        m.deleteExtraTopicsAndMessages(Arrays.asList(1, 3));
        assertEquals(Arrays.asList(1, 3), m.getAllTopicIDs());
        assertEquals(Arrays.asList(11), ids(m.getAllTopicMessages(), TopicMessage::getId));
        m.close();
    }

    @Test
    public void surveysWithQuestionsAndOptions() {
        SurveysManager m = new SurveysManager(context);
        m.open();
        m.createSurveyItem(new Survey(1, "Lunch", "desc", "Thanks!", "true", 1, 2, "false"));
        m.createSurveyItem(new Survey(2, "Trips", "desc", "Ta", "false", 1, 1, "false"));
        // The returned row id is the question's id, used below to attach options.
        long multi = m.createQuestionItem(question("Which day?", "multi", 2, 1));
        long text = m.createQuestionItem(question("Why?", "text", 1, 1));
        long other = m.createQuestionItem(question("Where?", "text", 1, 2));
        m.createOptionItem(option("Friday", (int) multi, 2));
        // Options are inserted out of order, so the read-back below has to sort them by position.
        m.createOptionItem(option("Monday", (int) multi, 1));

        Survey read = m.getSurvey(1);
        assertEquals("Thanks!", read.getThankyou());
        assertNull(m.getSurvey(9));
        assertNull(m.getQuestion(99));
        assertNull(m.getOption(99));
        assertTrue(m.surveyExists(read));
        read.setIsCompleted("true");
        assertEquals(1, m.updateSurvey(read));
        assertEquals("true", m.getSurvey(1).getIsCompleted());
        assertEquals(Arrays.asList(2, 1), m.getAllSurveyIDs()); // by position

        // Questions come back by position: "Why?" at 1 before "Which day?" at 2.
        assertEquals(Arrays.asList((int) text, (int) multi), ids(m.getAllQuestionsForSurvey(1), Question::getId));
        assertTrue(Arrays.equals(new int[]{(int) text, (int) multi}, m.getAllQuestionIdsForSurvey(1)));
        assertEquals("Monday", m.getAllOptionsForQuestion((int) multi).get(0).getOption());

        // Removing survey 1 also removes its two questions and both options, leaving only the
        // question of survey 2.
        m.deleteExtraSurveys(Arrays.asList(2));
        assertEquals(Arrays.asList(2), m.getAllSurveyIDs());
        assertEquals(Arrays.asList((int) other), ids(m.getAllQuestions(), Question::getId));
        assertEquals(0, m.getOptionCount());
        m.close();
    }

    /**
     * Formats today plus offset days as yyyy-MM-dd in the default locale, the form the stores
     * compare dates in.
     */
    private static String day(int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, offset);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(c.getTime());
    }

    private static Event event(int id, int offset, String read) {
        return new Event(id, "E" + id, "", day(offset) + "T10:00:00", "", "Hall", "false", "", 7, "", "", 0, "", "false", read);
    }

    private static Note note(int id, int offset, String read) {
        return new Note(id, "N" + id, day(offset), "", 7, "", "", "", "", "", "false", read);
    }

    private static HomeworkItem task(int id, int due, String read) {
        return new HomeworkItem(id, "T" + id, "", day(due - 7), day(due), "", "", 7, "", "", "false", read);
    }

    private static InfoItem info(int id, String title) {
        InfoItem item = new InfoItem();
        item.setId(id);
        item.setTitle(title);
        item.setUrl("http://example.org/" + id);
        return item;
    }

    private static Reminder reminder(int id, int offset, String read) {
        return new Reminder(id, "R" + id, day(offset), "", 7, "homeworkitem", 30 + id, "false", read, "false");
    }

    private static Question question(String text, String type, int position, int survey) {
        Question q = new Question();
        q.setQuestion(text);
        q.setType(type);
        q.setPosition(position);
        q.setSurvey(survey);
        return q;
    }

    private static Option option(String text, int question, int position) {
        Option o = new Option();
        o.setOption(text);
        o.setQuestion(question);
        o.setPosition(position);
        return o;
    }

    /**
     * Keeps the rows' order, so equality with a fixed list also checks the order of the query.
     */
    private static <T> List<Integer> ids(List<T> rows, ToIntFunction<T> id) {
        List<Integer> ids = new ArrayList<>();
        for (T row : rows) ids.add(id.applyAsInt(row));
        return ids;
    }
}
