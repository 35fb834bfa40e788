/*
 * Holds the web service endpoints, font asset names, a shared offline message and the side-menu
 * definition, all as public static fields. Most endpoints are format strings whose %s placeholders
 * callers fill positionally with String.format, and the number of placeholders must match the
 * arguments passed. A few endpoints have no placeholders and are used as they stand. buildMenu
 * creates the ordered menu entries and also appends their icons and titles to two static lists, so
 * those lists mirror the returned order.
 */
package com.student.util;

import com.credojoy.student.R;
import com.student.AppConstants;
import com.student.model.MenuItem2;

import java.util.ArrayList;

public class ApiConfig {

    /**
     * Every endpoint built from this field is concatenated once, when the class initializes.
     * Reassigning baseUrl later does not change them.
     */
    public static String baseUrl = "http://api.school-portal.example/Service1.svc/web/";

    public static String checkVersionUrl = baseUrl + "checkVersion/%s";

    public static String loginUrl = baseUrl + "loginV2";
    public static String logoutUrl = baseUrl + "logoutV1";
    public static String menuUrl = baseUrl + "getMenuForAndroid/%s";

    public static String profileUrl = baseUrl + "profileV1/%s/%s";
    public static String academicYearUrl = baseUrl + "getAcademicYear/%s/%s";
    public static String noticeUrl = baseUrl + "getNoticeNew/%s/%s/%s/%s/%s/%s";
    public static String homeworkUrl = baseUrl + "getHomework/%s/%s/%s/%s/%s";
    public static String subjectHomeworkUrl = baseUrl + "getSubjectHomework/%s/%s/%s/%s/%s/%s";
    public static String classHomeworkUrl = baseUrl + "getClassHomework/%s/%s/%s/%s/%s/%s";
    /**
     * Three placeholders: String.format(achievementUrl, a, b, c) gives baseUrl followed by
     * getAchievement/a/b/c. An extra argument is ignored, and a missing one throws
     * MissingFormatArgumentException.
     */
    public static String achievementUrl = baseUrl + "getAchievement/%s/%s/%s";
    public static String transportDetailUrl = baseUrl + "getTransportDetail/%s/%s/%s";
    public static String feesUrl = baseUrl + "getFees/%s/%s/%s";
    public static String feesPaymentUrl = baseUrl + "getFeesUrl/%s/%s/%s/%s/%s/%s";
    /**
     * Nine placeholders, so callers must pass nine values in the expected order.
     */
    public static String attendanceDetailUrl = baseUrl + "getAttendanceDetail/%s/%s/%s/%s/%s/%s/%s/%s/%s";
    public static String attendanceGraphUrl = baseUrl + "getAttendanceGraph/%s/%s/%s/%s/%s";
    public static String changePasswordUrl = baseUrl + "getChangePassword/%s/%s/%s";

    public static String remarkUrl = baseUrl + "getRemark/%s/%s/%s";
    public static String photoGalleryUrl = baseUrl + "getPhotoGallery/%s/%s/%s/%s/%s/%s";
    public static String mealMenusUrl = baseUrl + "getMealMenus/%s/%s/%s";
    public static String mealMenuUrl = baseUrl + "getMealMenu/%s/%s/%s/%s";
    public static String standardUrl = baseUrl + "getStandard/%s";
    /**
     * No placeholder: the school ids are read from AppConstants when this class initializes, and
     * the value stays fixed from then on.
     */
    public static String schoolsUrl = baseUrl + "getSchools/" + AppConstants.schoolIds;
    public static String forgotPasswordUrl = baseUrl + "forgotPassword/%s/%s/%s/%s";
    public static String syllabusUrl = baseUrl + "getSyllabus/%s/%s/%s/%s/%s/%s";
    public static String assignmentUrl = baseUrl + "getAssignment/%s/%s/%s/%s/%s/%s";
    public static String leaveUrl = baseUrl + "getLeave/%s/%s/%s/%s/%s/%s/%s";
    public static String leaveTypeUrl = baseUrl + "getLeaveType/%s/%s/%s/%s/%s/%s";
    /**
     * Has no placeholders, like loginUrl and logoutUrl, so it takes no path values and is used
     * directly.
     */
    public static String newLeaveUrl = baseUrl + "newLeave";

    public static String uploadImageUrl = baseUrl + "uploadImage";

    public static String timeTableUrl = baseUrl + "getTimeTable/%s/%s/%s/%s/%s/%s/%s";
    public static String holidayHomeworkUrl = baseUrl + "getHolidayHomwork/%s/%s/%s/%s/%s/%s/%s";
    public static String busTrackingUrl = baseUrl + "getBusTrackingV1/%s/%s/%s/%s";

    public static String ptmUrl = baseUrl + "getPtm/%s/%s/%s/%s/%s/%s";
    public static String examTimeTableUrl = baseUrl + "getExamTimeTable/%s/%s/%s/%s/%s/%s";
    public static String calendarDataUrl = baseUrl + "getCalendarData/%s/%s/%s/%s/%s/%s";
    public static String feedbackCategoryUrl = baseUrl + "getFeedbackCategory/%s";
    public static String giveFeedbackUrl = baseUrl + "giveFeedback";
    public static String busTrackingWebUrl = baseUrl + "getBusTrackingWebUrl/%s/%s/%s/%s/%s/%s";
    public static String busTrackingPickupDropUrl = baseUrl + "getBusTrackingWebUrlPickupDrop/%s/%s/%s/%s/%s/%s/%s";
    /**
     * A complete address in its own right, not built from baseUrl.
     */
    public static String feesCollectUrl = "http://fees.school-portal.example/FeeModule/collect_fees_studentwise_android.aspx";

    public static String reportCardUrl = "http://school-portal.example/guj_c_e_exam_module/guj_c_e_exam_report_card_web_view.aspx";
    /**
     * A query string with five placeholders. Formatting it with a, b, c, d, e gives
     * ?param1=a&param2=b&param3=c&param4=d&param5=e.
     */
    public static String paramQueryFormat = "?param1=%s&param2=%s&param3=%s&param4=%s&param5=%s";

    public static String customExamResultTypeUrl = baseUrl + "getAnandNiketanExamResultType/%s/%s/%s/%s/%s/%s/%s";
    public static String customExamResultUrl = baseUrl + "getAnandNiketanExamResult/%s/%s/%s/%s/%s/%s/%s/%s";
    public static String examResultsUrl = baseUrl + "getExamResults/%s/%s/%s/%s/%s/%s/%s";

    public static String detailedExamResultTypeUrl = baseUrl + "getSankalpExamResultType/%s/%s/%s/%s/%s/%s";
    public static String detailedExamResultListUrl = baseUrl + "getSankalpExamResultList/%s/%s/%s/%s/%s/%s/%s";
    public static String detailedExamResultDataUrl = baseUrl + "getSankalpExamResultData/%s/%s/%s/%s/%s/%s/%s/%s";

    public static String paperUrl = baseUrl + "getPaper/%s/%s/%s/%s/%s/%s/%s";

    public static String studentUrl = baseUrl + "getStudent/%s/%s/%s/%s/%s/%s/%s/%s/%s";
    public static String attendanceUrl = baseUrl + "postAttedance";
    public static String notificationUrl = baseUrl + "getNotification/%s/%s";

    /**
     * Asset file names passed to Typeface.createFromAsset. For example, the achievement screen
     * uses fontSemibold for its loading text and fontRegular elsewhere.
     */
    public static String fontRegular = "OpenSans-Regular.ttf";
    public static String fontSemibold = "OpenSans-Semibold.ttf";
    public static String fontSemiboldAlt = "OpenSans-Semibold.ttf";
    public static String oldEnglishFont = "OLDENGL.TTF";

    /**
     * Shared text for screens that report missing connectivity.
     */
    public static String noInternetMessage = "Internet connection is not available. please try again later.";

    /**
     * Filled only by buildMenu. Each call appends, so calling it twice leaves every icon and title
     * listed twice.
     */
    public static ArrayList<Integer> menuIconIds = new ArrayList<>();
    public static ArrayList<String> menuTitles = new ArrayList<>();

    /**
     * Builds the menu in a fixed order, pairing each drawable with the title string the MenuItem2
     * constructor receives second. Some drawables appear under more than one title. The last title
     * jumps to 100, yet its index in the list is 34, because there are 35 items.
     */
    public static ArrayList<MenuItem2> buildMenu() {
        ArrayList<MenuItem2> menuItems = new ArrayList<>();
        menuItems.add(new MenuItem2(R.drawable.ic_menu_profile, "1"));
        menuItems.add(new MenuItem2(R.drawable.ic_menu_attendance, "2"));
        menuItems.add(new MenuItem2(R.drawable.ic_menu_notice, "3"));
        menuItems.add(new MenuItem2(R.drawable.ic_menu_homework, "4"));
        menuItems.add(new MenuItem2(R.drawable.ic_menu_bus, "5"));
        menuItems.add(new MenuItem2(R.drawable.ic_menu_rupee, "6"));
        menuItems.add(new MenuItem2(R.drawable.ic_menu_remark, "7"));
        menuItems.add(new MenuItem2(R.drawable.ic_menu_gallery, "8"));
        menuItems.add(new MenuItem2(R.drawable.ic_menu_meal, "9"));
        menuItems.add(new MenuItem2(R.drawable.ic_menu_syllebus, "10"));
        menuItems.add(new MenuItem2(R.drawable.ic_menu_assignment, "11"));
        menuItems.add(new MenuItem2(R.drawable.ic_menu_leave, "12"));
        menuItems.add(new MenuItem2(R.drawable.ic_menu_timetable, "13"));
        menuItems.add(new MenuItem2(R.drawable.ic_menu_holiday_homework, "14"));
        menuItems.add(new MenuItem2(R.drawable.ic_menu_website, "15"));
        menuItems.add(new MenuItem2(R.drawable.ic_menu_facebook, "16"));
        menuItems.add(new MenuItem2(R.drawable.ic_menu_direction, "17"));
        menuItems.add(new MenuItem2(R.drawable.ic_menu_picasa, "18"));
        menuItems.add(new MenuItem2(R.drawable.ic_menu_online_fees, "19"));
        menuItems.add(new MenuItem2(R.drawable.ic_menu_ptm, "20"));
        menuItems.add(new MenuItem2(R.drawable.ic_menu_achievement, "21"));
        menuItems.add(new MenuItem2(R.drawable.ic_menu_exam_schedule, "22"));
        menuItems.add(new MenuItem2(R.drawable.ic_menu_exam_result, "23"));
        menuItems.add(new MenuItem2(R.drawable.ic_menu_result, "24"));
        menuItems.add(new MenuItem2(R.drawable.ic_menu_bus_tracking, "25"));
        menuItems.add(new MenuItem2(R.drawable.ic_menu_exam_paper, "26"));
        menuItems.add(new MenuItem2(R.drawable.ic_menu_calendar, "27"));
        menuItems.add(new MenuItem2(R.drawable.ic_menu_feedback, "28"));
        menuItems.add(new MenuItem2(R.drawable.ic_menu_bus_tracking, "29"));
        menuItems.add(new MenuItem2(R.drawable.ic_menu_subject_homework, "30"));
        menuItems.add(new MenuItem2(R.drawable.ic_menu_class_homework, "31"));
        menuItems.add(new MenuItem2(R.drawable.ic_menu_exam_result, "32"));
        menuItems.add(new MenuItem2(R.drawable.ic_menu_online_fees, "33"));
        menuItems.add(new MenuItem2(R.drawable.ic_menu_common, "34"));
        menuItems.add(new MenuItem2(R.drawable.ic_menu_videos, "100"));

        // Copies each item's icon id and title into the static lists at the same positions. If the
        // lists start empty, menuIconIds.get(i) and menuTitles.get(i) then describe the same item.
        for (int i = 0; i < menuItems.size(); i++) {
            menuIconIds.add(menuItems.get(i).getIconId());
            menuTitles.add(menuItems.get(i).getTitle());
        }
        return menuItems;
    }

}
