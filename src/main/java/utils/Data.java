/*
 * Keeps the app's shared state in public static fields: current selections, lists of records and
 * path strings for server endpoints. Screens read and write these fields directly, as TopMenu does
 * when it fills BuildingName, AreaName, RatingApartmentName and OTG_ApartmentId before opening a
 * rating screen, and as CustomAdapter does when it builds rows from TopicData. This class neither
 * synchronizes access nor resets values, so a field keeps whatever the last writer stored for as
 * long as the class stays loaded.
 */
package utils;

import database.ChatApartmentTopicPeople;
import database.ChatPeople;
import database.ChatZipPeople;
import database.ChatZipTopicPeople;
import database.NoticePeople;
import database.OTO_People;
import database.OneToGroupPeople;

import java.util.ArrayList;

public class Data {

    /**
     * These location parts come in two sets; the set with the 1 suffix also carries street and
     * society names. None has an initial value, so each starts null.
     */
    public static String country, city, state, zip, area,
            country1, city1, state1, postal1, area1, streetname1, societyname1;

    /**
     * CARPOOL is a path string kept apart from the endpoint groups further down.
     */
    public static String CARPOOL = "car_pool/post/";

    public static String up = "", down = "";
    public static int ratesize = 0;

    /**
     * Each list object is created once when the class loads and is not replaced in this class, so
     * a reference taken to it sees every later add or clear.
     */
    public static ArrayList<CommentsData> commentsData = new ArrayList<CommentsData>();
    public static String land_rate = "", lord_rate = "", apartment_rate = "";
    /**
     * The selected objects start as instances built with no-arg constructors, so reading one
     * before any selection gives null or empty fields rather than a null object; for CommentsData
     * every field is null.
     */
    public static CommentsData selectedComments = new CommentsData();

    public static ArrayList<SearchData> searchData = new ArrayList<SearchData>();
    public static ArrayList<RatingData> ratingData = new ArrayList<RatingData>();
    public static SearchData selectedSearch = new SearchData();

    public static ArrayList<CountryData> countryData = new ArrayList<CountryData>();
    /**
     * CountryData's no-arg constructor leaves id, country and code null.
     */
    public static CountryData selectedcountry = new CountryData();

    public static ArrayList<PropertyDetails> propertyLocation = new ArrayList<PropertyDetails>();
    /**
     * Starts with every text field empty and lat, lng and dist at zero, from the PropertyDetails
     * defaults.
     */
    public static PropertyDetails selectedProperty = new PropertyDetails();

    public static ArrayList<HouseData> houseData = new ArrayList<HouseData>();

    public static ArrayList<AptSearchDetails> aptSearchData = new ArrayList<AptSearchDetails>();
    public static AptSearchDetails addAptDetails = new AptSearchDetails();

    public static ArrayList<String> aptsearchnames = new ArrayList<String>();
    /**
     * Starts with all six HouseData text fields empty, from that class's defaults.
     */
    public static HouseData selectedHouseData = new HouseData();
    public static ArrayList<String> Addresses = new ArrayList<String>();

    public static ArrayList<PMITMessages> pmit_messages = new ArrayList<PMITMessages>();
    public static PMITTopics selectedPmitTopic = new PMITTopics();

    public static ArrayList<String> name = new ArrayList<String>();
    public static ArrayList<String> userId = new ArrayList<String>();
    public static ArrayList<String> unreadCount = new ArrayList<String>();
    public static ArrayList<String> unreadUserId = new ArrayList<String>();

    public static ArrayList<ContactData> Contacts = new ArrayList<ContactData>();
    public static ArrayList<String> topicList = new ArrayList<String>();

    public static ArrayList<HandyMenCategories> handyCategories = new ArrayList<HandyMenCategories>();
    public static ArrayList<HandymenDetails> handyDetails = new ArrayList<HandymenDetails>();
    public static ArrayList<HouseDetails> houseDetails = new ArrayList<HouseDetails>();

    public static ArrayList<TopicDataZip> TopicDataZip = new ArrayList<TopicDataZip>();
    /**
     * The field has the same name as its element type; in expressions Java resolves the simple
     * name to this field, so Data.TopicData.size() in CustomAdapter reads the list.
     */
    public static ArrayList<TopicData> TopicData = new ArrayList<TopicData>();

    public static ArrayList<ChatPeople> ChatPeoples = new ArrayList<ChatPeople>();
    public static ArrayList<ChatApartmentTopicPeople> ChatApTopicPeople = new ArrayList<ChatApartmentTopicPeople>();
    public static ArrayList<ChatZipTopicPeople> ChatZipTopicPeople = new ArrayList<ChatZipTopicPeople>();
    public static ArrayList<ChatZipPeople> ChatZipPeoples = new ArrayList<ChatZipPeople>();
    public static ArrayList<NoticePeople> NoticePeoples = new ArrayList<NoticePeople>();
    public static ArrayList<OTO_People> OTO_People = new ArrayList<OTO_People>();
    public static ArrayList<OneToGroupPeople> OneToGroupPeople = new ArrayList<OneToGroupPeople>();

    public static ArrayList<MissingNotice> MissingNotice = new ArrayList<MissingNotice>();
    public static ArrayList<MissingApartmentChat> MissingApartmentChat = new ArrayList<MissingApartmentChat>();
    public static ArrayList<MissingZipChat> MissingZipChat = new ArrayList<MissingZipChat>();
    public static ArrayList<OTO_MissingData> OTO_Missingdata = new ArrayList<OTO_MissingData>();
    public static ArrayList<OTO_ChatData> OTO_ChatData = new ArrayList<OTO_ChatData>();

    public static ArrayList<AreaRatingData> AreaRatingData = new ArrayList<AreaRatingData>();
    public static ArrayList<ApartmentRatingData> ApartmentRatingData = new ArrayList<ApartmentRatingData>();

    public static ArrayList<String> categoriesNames = new ArrayList<String>();

    /**
     * -1 lies outside any list index, so no entry counts as chosen until code stores a real
     * position.
     */
    public static int selectedSearchInt = -1;
    public static int selectedcountryInt = -1;
    public static int selectedcommentsInt = -1;
    public static int selectedHouseInt = -1;

    public static boolean myapartment_added_or_not = false;

    public static String type_add_view_rate = "";

    public static long entryId = 0, houseId = 0, landLordId = 0;

    /**
     * TopMenu's rate handlers write BuildingName, AreaName, RatingApartmentName and
     * OTG_ApartmentId from preferences just before opening a rating screen; RatingApartmentName
     * gets the apartment name for a society rating and the area name for an area rating.
     */
    public static String myApartmentId = "", OTG_ApartmentId = "", OTG_ReceveId = "", OTG_ChatId = "", OTG_Apartment = "",
            RatingApartmentName = "", BuildingName = "", AreaName = "", OTG_Recievied_From_Apartment = "";

    public static int SelectedInfoWindow = 0, carpoolPosition = 0;

    public static String topic = "", topicid = "", fname = "";

    public static String OneToOneMsg = "";

    public static HouseAddFields housedetails = new HouseAddFields();

    public static ArrayList<PMITTopics> PMIT_posts = new ArrayList<PMITTopics>();

    /**
     * Both coordinates start at zero until code stores a position.
     */
    public static double latitute = 0, longitute = 0;

    public static ArrayList<CarpoolData> carpools = new ArrayList<CarpoolData>();

    /**
     * Taken from the quasatia.base_url system property when it is set, otherwise from the built-in
     * default; it is read once when the class loads, so setting the property afterwards does not
     * change this field.
     */
    public static String BASE_URL = System.getProperty("quasatia.base_url", "https://www.api-host.example/");
    /**
     * These paths are relative strings with no leading slash, and the default BASE_URL ends in a
     * slash.
     */
    public static String SIGN_UP = "user/signup/", FORGOTPASS = "user/reset/", SIGN_IN = "user/signin/",
            SEARCHCOMMENTS = "search_by_user.php", SEARCH = "data/search/", AUTO_SEARCH = "auto_search/",
            LORD_SERCH = "data/landlord_search/",
            SELECT = "data/select/",
            REMOVE_RESIDENCE = "data/remove_house/",
            MYPROFILE = "user/my_profile/", UPDATE_PROFILE = "data/update_prof/";

    /**
     * Like every field in this class, these endpoint strings are mutable rather than final, so an
     * assignment anywhere changes the path for the rest of the process.
     */
    public static String ZIP_DELETE_TOPIC = "chat/neighbour_leave_conv/", CHAT_DELETE_TOPIC = "chat/building_topic_del/",
            SEARCH_AREA = "chat/get_area/", FORGOT_PASSWORD = "",
            GET_AREA_POSTS = "chat/help_non_area/",
            GET_MESSAGES_PMIT = "chat/help_non_area_get_msg/", GET_MY_AREA_POSTS = "chat/help_non_area_my_topics/", ADD_POST_PMIT = "chat/help_add_topic/", SEND_MESSAGES_PMIT = "chat/help/",
            RATE1 = "data/add_house/",
            RATE2 = "data/add_rating/",
            CHANGE_PWD = "data/change_psswd_mob", EDIT_APARTMENT = "data/edit_owner/", SEARCH_CITY = "data/search_all/", GET_HANDYMEN = "data/handy_man/", NOTICE = "notice/send/",
            OTO_CHAT = "chat/one_to_one/", SYNC_NOTICE = "notice/notice_sync/", SYNC_APARTMENT_CHAT = "sync/building/", SYNC_NEIGHBOUR = "sync/neighbour/",
            SYNC_OTO_CHAT = "sync/one_to_one/", ONE_TO_GROUP_CHAT = "chat/one_to_group/", APARTMENT_CHAT = "chat/building/", APARTMENT_SEARCH = "data/apt_search/", ADD_HANDYMEN = "data/add_handy_man/",
            ADD_OWNER = "data/add_owner/", GET_RATING = "data/get_rating/", MYRATING = "data/view_my_rating/", ADDTOPIC = "chat/add_topic/",
            GETTOPIC = "chat/get_topic/", GET_CONTACTS = "data/get_all_houses/", ADD_FLAG_ZIP_TOPIC = "flag/neighbour_topic/",
            ADD_FLAG_PMIT_TOPIC = "flag/help_topic/", ADD_FLAG_PMIT = "flag/help_msg/", ADD_FLAG_NEIBOUR = "flag/neighbour_msg/", GET_CITY_NEED_HELP = "chat/get_city/",
            ADDTOPIC_CHAT_IN_ZIP = "chat/neighbour_add_topic/", CHAT_ZIP = "chat/neighbour/", GETTOPIC_CHAT_IN_ZIP = "chat/neighbour_get_topic/",
            GET_AREA_RATING = "data/apt_area_rating_get/",
            EDIT_APT_RATING = "data/edit_rating/",
            EDIT_AREA_RATING = "data/area_rating_edit/",
            GIVE_AREA_RATING = "data/area_rating_post/", GIVE_APARTMENT_RATING = "data/add_rating", OTG_SEND_REQUEST = "chat/one_to_group_broadcast/", OTG_ACCEPT_REQUEST = "chat/one_to_group_accept", OTG_DENY_REQUEST = "chat/one_to_group_leave";

}
