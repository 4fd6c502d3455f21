/*
 * Declares the HTTP endpoints of the Flipboard service as a Retrofit interface, so Retrofit
 * generates the implementation and turns each call into one request built from the method's
 * annotations. Parameter annotations decide where each argument goes: @Query in the URL, @Field in
 * a form-encoded body, @Header as a request header, and @Body or @Part as raw content. Every
 * method except getStaticFile returns an RxJava Observable, while getStaticFile returns a Retrofit
 * Call that sends nothing until it is executed or enqueued. Most relative paths carry a {uid}
 * segment that no parameter here binds. Several methods share one endpoint and differ only in
 * which fields they send.
 */
package flipboard.service;

import flipboard.createMagazine.CreateMagazineResponse;
import flipboard.model.AdReportingBodyFlapWrapper;
import flipboard.model.BoardsResponse;
import flipboard.model.CommentaryResult;
import flipboard.model.CommunityListResult;
import flipboard.model.ConfigContentGuide;
import flipboard.model.FeedItem;
import flipboard.model.FeedItemStream;
import flipboard.model.FlapObjectResult;
import flipboard.model.LengthenURLResponse;
import flipboard.model.ListStoryboardsResponse;
import flipboard.model.MagazineListResult;
import flipboard.model.MentionLink;
import flipboard.model.MyListResult;
import flipboard.model.SearchResultStream;
import flipboard.model.UserCommsResponse;
import flipboard.model.UserInfo;
import flipboard.model.UserListResult;
import flipboard.model.UserState;
import flipboard.model.flapresponse.AdReportResponse;
import flipboard.model.flapresponse.AddFavoritesResponse;
import flipboard.model.flapresponse.BlockedUsersResponse;
import flipboard.model.flapresponse.CheckEmailResponse;
import flipboard.model.flapresponse.CheckUsernameResponse;
import flipboard.model.flapresponse.ContentGuideResponse;
import flipboard.model.flapresponse.ContributorsResponse;
import flipboard.model.flapresponse.CustomizeBoardResponse;
import flipboard.model.flapresponse.FavoritesResponse;
import flipboard.model.flapresponse.FlipboardBaseResponse;
import flipboard.model.flapresponse.NearbyLocationResponse;
import flipboard.model.flapresponse.RecommendedBoards;
import flipboard.model.flapresponse.ShortenSectionResponse;
import flipboard.model.flapresponse.ShortenURLResponse;
import flipboard.model.flapresponse.UnreadNotificationsResponse;

import java.util.List;
import java.util.Map;
import java.util.Set;

import retrofit2.Call;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Body;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.FieldMap;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.DELETE;
import retrofit2.http.Streaming;
import retrofit2.http.Multipart;
import retrofit2.http.Part;
import retrofit2.http.Url;

import retrofit2.Response;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import io.reactivex.rxjava3.core.Observable;

/**
 * Interface to the Flipboard web services API
 */
public interface FlipboardApi {

    // User Authentication

    @POST("v1/flipboard/login/{uid}")
    @FormUrlEncoded
    Observable<UserInfo> login(
            @Field("username") String username,
            @Field("password") String password,
            @Field("forgetCurrentAccount") Boolean isSignup);

    /**
     * authEndpoint is inserted with encoded=true, so slashes in it stay path separators and one
     * string can span several segments. Retrofit throws on a null params map or a null key or
     * value in it, instead of sending the request.
     */
    @FormUrlEncoded
    @POST("{authEndpoint}/{uid}")
    Observable<UserInfo> loginWithAuthEndpoint(
            @Path(value = "authEndpoint", encoded = true) String authEndpoint,
            @FieldMap Map<String, String> params,
            @Field("password") String password);

    /**
     * The loginUrlSignature entries become form fields next to password and loginService. A null
     * map, key or value makes Retrofit throw, whereas a null password or accountService is just
     * left out of the body.
     */
    @POST("v1/users/xauthLogin/{uid}")
    @FormUrlEncoded
    Observable<UserInfo> loginWithXAuth(
            @FieldMap Map<String, String> loginUrlSignature,
            @Field("password") String password,
            @Field("loginService") String accountService);

    /**
     * There is no body parameter, so Retrofit sends this POST with an empty body and leaves the
     * response as an untyped Object.
     */
    @POST("v1/flipboard/logout/{uid}")
    Observable<Object> logout();


    /**
     * Unlike the form-encoded account calls, the username travels in the URL query of a GET, and a
     * null username drops the parameter entirely.
     */
    @GET("v1/flipboard/checkUsername/{uid}")
    Observable<CheckUsernameResponse> checkUsername(
            @Query("username") String username);

    /**
     * The current and new passwords are both form fields in the body, not in the URL.
     */
    @FormUrlEncoded
    @POST("v1/flipboard/changePassword/{uid}")
    Observable<FlipboardBaseResponse> changePassword(
            @Field("password") String password,
            @Field("newPassword") String newPassword);

    /**
     * Follows the same pattern as checkUsername: a GET with the address as a query value, which is
     * omitted if null.
     */
    @GET("v1/flipboard/checkEmail/{uid}")
    Observable<CheckEmailResponse> checkEmail(
            @Query("email") String email);

    /**
     * service is passed through as a query value, and a null value leaves it out.
     */
    @GET("v1/social/unreadCount/{uid}")
    Observable<UnreadNotificationsResponse> getUnreadCount(
            @Query("service") String service);

    /**
     * The result is declared as FlapObjectResult<String>, so the converter must map the response
     * payload to a String.
     */
    @FormUrlEncoded
    @POST("v1/flipboard/updateEmail/{uid}")
    Observable<FlapObjectResult<String>> updateEmail(
            @Field("email") String email);

    /**
     * Email and password go together in one form, and passing null for either leaves that field
     * out.
     */
    @FormUrlEncoded
    @POST("v1/flipboard/updateAccount/{uid}")
    Observable<UserInfo> updateAccount(
            @Field("email") String email,
            @Field("password") String password);

    /**
     * Null arguments are omitted from the form, so a caller can update only some fields.
     * generateUsername is a primitive, so it is always sent as "true" or "false".
     */
    @FormUrlEncoded
    @POST("v1/flipboard/updateAccountProfile/{uid}")
    Observable<UserInfo> updateAccountProfileDetails(
            @Field("realName") String realName,
            @Field("image") String avatarUrl,
            @Field("description") String description,
            @Field("username") String username,
            @Field("generateUsername") boolean generateUsername);

    /**
     * Posts to the same updateAccountProfile endpoint as updateAccountProfileDetails, but the form
     * holds only apEnabled.
     */
    @FormUrlEncoded
    @POST("v1/flipboard/updateAccountProfile/{uid}")
    Observable<UserInfo> updateApEnabled(
            @Field("apEnabled") boolean apEnabled);

    /**
     * This is another single-field call to updateAccountProfile, and privateProfile is always sent
     * because a primitive boolean cannot be null.
     */
    @FormUrlEncoded
    @POST("v1/flipboard/updateAccountProfile/{uid}")
    Observable<UserInfo> updateProfilePrivacy(
            @Field("privateProfile") boolean privateProfile);

    /**
     * type=user is fixed in the path and Retrofit appends revision after it. A null revision omits
     * the parameter rather than sending "null".
     */
    @GET("v1/social/getState/{uid}?type=user")
    Observable<UserState> getUserState(
            @Query("revision") Integer revision);

    /**
     * The declared Content-Encoding tells the server the body is deflate-compressed, but Retrofit
     * does not compress it, so the caller must supply already deflated bytes. The declared
     * Content-Type also replaces whatever media type the RequestBody carries. userid is a
     * primitive long and is always sent.
     */
    @Headers({
            "Content-Encoding: deflate",
            "Content-Type: application/x-www-form-urlencoded;charset=UTF-8"
    })
    @POST("v1/social/putState/{uid}?type=user")
    Observable<UserState> putUserState(
            @Query("userid") long user,
            @Query("revision") Integer revision,
            @Body RequestBody body);

    /**
     * The fixed states and refreshFlipboard parameters sit in the path string, and the int version
     * is appended as revisions and is always present.
     */
    @GET("v1/flipboard/userInfo/{uid}?states=user&refreshFlipboard=true")
    Observable<UserInfo> getUserInfo(
            @Query("revisions") int version);


    // FREE MEMBERSHIP SIGNUP

    // Create a new user on the Flipboard servers
    @FormUrlEncoded
    @POST("v1/flipboard/connect/{uid}")
    Observable<UserInfo> connectAccount(
            @Field("email") String email,
            @Field("realName") String realName,
            @Field("password") String password,
            @Field("image") String imageURL,
            @Field("from") String eventType,
            @Header("SL-Token") String smallLoginToken);

    @POST("v1/users/updateFeed/{uid}")
    @Streaming
    Observable<ResponseBody> updateFeed(
            @Query("sections") String sectionIDs,
            @Query("wasAutoRefresh") boolean wasAutoRefresh,
            @Query("limit") int limit,
            @Query("coverSections") String coverSections,
            @Query("ngl") boolean ngl,
            @QueryMap Map<String, Object> additionalParameters,
            @Body RequestBody body);


    /**
     * GET an updated feed
     */
    @GET("v1/users/updateFeed/{uid}")
    Observable<ResponseBody> getUpdatedFeed(
            @Query("sections") String sections);

    /**
     * Uses the same endpoint as updateFeed, with startURL inserted as pageKey using encoded=true.
     * It is therefore appended exactly as given and must already be percent-encoded: a pageKey
     * holding %2F stays %2F instead of becoming %252F.
     */
    @POST("v1/users/updateFeed/{uid}")
    @Streaming
    Observable<ResponseBody> updateFeedPage(
            @Query("sections") String sectionIDs,
            @Query("limit") int limit,
            @Query(value = "pageKey", encoded = true) String startURL,
            @Query("ngl") boolean ngl);

    /**
     * nostream and flushCache are fixed in the path, and the whole response is parsed into a
     * FeedItemStream instead of being handed back as a raw body.
     */
    @POST("v1/users/updateFeed/{uid}?nostream=1&flushCache=1")
    Observable<FeedItemStream> updateFeedNoStream(
            @Query("sections") String sections);

    // Fetches a stream of Sections
    @GET("v1/social/sectionSearch/{uid}?categories=medium2&nostream=true")
    Observable<SearchResultStream> searchSectionsAggregate(
            @Query("q") String query,
            @Query("aggregate_result_count") Integer resultCount);


    // IIB, ACCOUNT CONNECT & SSO

    @POST("v1/flipboard/loginWithToken/{uid}")
    @FormUrlEncoded
    Observable<UserInfo> loginWithToken(
            @Field("service") String accountService,
            @Field("access_token") String token,
            @Field("tokenType") String tokenType);

    /**
     * Sends the same fields as loginWithSso, including api_server_url next to the token; only the
     * endpoint path differs.
     */
    @POST("v1/flipboard/connectWithSSOWithToken/{uid}")
    @FormUrlEncoded
    Observable<UserInfo> connectWithSso(
            @Field("service") String accountService,
            @Field("access_token") String token,
            @Field("tokenType") String tokenType,
            @Field("api_server_url") String apiUrl);

    /**
     * Differs from connectWithSso only in the endpoint it posts to.
     */
    @POST("v1/flipboard/loginWithSSOWithToken/{uid}")
    @FormUrlEncoded
    Observable<UserInfo> loginWithSso(
            @Field("service") String accountService,
            @Field("access_token") String token,
            @Field("tokenType") String tokenType,
            @Field("api_server_url") String apiUrl);


    /**
     * Both identifiers go in the query string of a GET, and the raw FlapObjectResult type leaves
     * the payload type unspecified.
     */
    @GET("v1/social/unregisterNotification/{uid}")
    Observable<FlapObjectResult> unregisterNotification(
            @Query("userid") String user,
            @Query("registrationId") String registrationIdEncodedForPush);


    // Topics

    @GET("v1/static/{fileName}")
    Call<ResponseBody> getStaticFile(
            @Path("fileName") String fileName,
            @Header("If-None-Match") String etag,
            @Header("If-Modified-Since") String lastModified,
            @Query("lang") String lang,
            @Query("locale") String locale);

    /**
     * Makes the same request as getStaticFile, wrapped in Response so the caller sees the status
     * code and headers such as ETag or Last-Modified next to the body. Null etag and lastModified
     * leave out the conditional headers, which makes the request unconditional.
     */
    @GET("v1/static/{fileName}")
    Observable<Response<ResponseBody>> getStaticFileWithHeaders(
            @Path("fileName") String fileName,
            @Header("If-None-Match") String etag,
            @Header("If-Modified-Since") String lastModified,
            @Query("lang") String lang,
            @Query("locale") String locale,
            @QueryMap Map<String, Object> additionalParameters);

    // Content Guide

    @GET("v1/static/contentGuide.json?premium=1")
    Observable<ConfigContentGuide> getContentGuideConfig();

    /**
     * sectionIds is passed as one string under section, not as a repeated list.
     */
    @GET("v1/flipboard/sectionContentGuide/{uid}")
    Observable<ContentGuideResponse> getSectionContentGuide(
            @Query("section") String sectionIds);


    // MY SECTIONS

    //<editor-fold desc="Saved in Management">
    @GET("v1/userstate/getCarouselFavorites/{uid}")
    Observable<FavoritesResponse> getCarouselFavorites(
            @Query("version") int version,
            @Query("localTime") long truncatedUnixTimestamp);

    /**
     * Each element of sectionIDs becomes its own addSections field, so ["a","b"] posts
     * addSections=a&addSections=b. An empty iterable adds no field.
     */
    @FormUrlEncoded
    @POST("v1/userstate/optoutCarouselFavorite/{uid}")
    Observable<FavoritesResponse> optOutCarouselAdditions(
            @Field("addSections") Iterable<String> sectionIDs);

    /**
     * version goes in the URL while sections go in the form body, with one sections field per list
     * element.
     */
    @FormUrlEncoded
    @POST("v1/userstate/removeCarouselFavorites/{uid}")
    Observable<FlapObjectResult> removeCarouselFavorites(
            @Query("version") int version,
            @Field("sections") List<String> sectionIds);

    /**
     * Posts to the same endpoint as optOutCarouselAdditions and is told apart only by the
     * removeSections field name.
     */
    @FormUrlEncoded
    @POST("v1/userstate/optoutCarouselFavorite/{uid}")
    Observable<FavoritesResponse> optOutCarouselRemovals(
            @Field("removeSections") Iterable<String> sectionIDs);

    /**
     * Adds one favorite described by id, title and image. A title or imageURL left null is omitted
     * from the form.
     */
    @FormUrlEncoded
    @POST("v1/userstate/addCarouselFavorites/{uid}")
    Observable<AddFavoritesResponse> addCarouselFavorite(
            @Query("version") int version,
            @Field("sectionId") String sectionId,
            @Field("title") String title,
            @Field("imageURL") String imageURL);

    /**
     * This is the list form of addCarouselFavorite: each id is sent as a repeated sections field,
     * with no title or image.
     */
    @FormUrlEncoded
    @POST("v1/userstate/addCarouselFavorites/{uid}")
    Observable<AddFavoritesResponse> addCarouselFavorites(
            @Query("version") int version,
            @Field("sections") List<String> sectionIds);


    /**
     * Both indices are primitives and are always sent, together with the version query.
     */
    @FormUrlEncoded
    @POST("v1/userstate/moveCarouselFavorite/{uid}")
    Observable<FlapObjectResult> moveCarouselFavorite(
            @Query("version") int version,
            @Field("fromIndex") int fromIndex,
            @Field("toIndex") int toIndex);
    //</editor-fold>

    // BLOCKING USERS

    @GET("v1/social/blocks/{uid}")
    Observable<BlockedUsersResponse> getBlockedUsers(
            @Query("service") String service);


    /**
     * serviceUserIds expands to one serviceUserid query parameter per element, so one GET can
     * block several users.
     */
    @GET("v1/social/block/{uid}")
    Observable<FlapObjectResult> blockUsers(
            @Query("serviceUserid") List<String> serviceUserIds,
            @Query("service") String service);


    /**
     * Mirrors blockUsers against the unblock endpoint, using the same repeated serviceUserid
     * encoding.
     */
    @GET("v1/social/unblock/{uid}")
    Observable<FlapObjectResult> unblockUsers(
            @Query("serviceUserid") List<String> userIDs,
            @Query("service") String service);

    // FLAGGING

    @GET("v1/social/flagItem/{uid}?type=reportUser")
    Observable<FlipboardBaseResponse> reportUser(
            @Query("fuid") String target,
            @Query("section") String sectionIdentifier);

    /**
     * All four values are query parameters, and any null one is dropped from the URL.
     */
    @GET("v1/social/flagItem/{uid}")
    Observable<FlipboardBaseResponse> flagItemWithType(
            @Query("oid") String itemIdentifier,
            @Query("section") String targetSection,
            @Query("url") String referrerUrl,
            @Query("type") String type);

    /**
     * Extends flagItemWithType with a comment id and a user id. Since nulls are omitted,
     * flagItemWithType sends the same request as this method called with null commentId and
     * userId.
     */
    @GET("v1/social/flagItem/{uid}")
    Observable<FlipboardBaseResponse> flagItem(
            @Query("oid") String oid,
            @Query("section") String targetSection,
            @Query("url") String referrerUrl,
            @Query("type") String type,
            @Query("commentid") String commentId,
            @Query("fuid") String userId);

    /**
     * Flags a whole section by sending only section and type to the flagItem endpoint.
     */
    @GET("v1/social/flagItem/{uid}")
    Observable<FlipboardBaseResponse> flagSection(
            @Query("section") String targetSection,
            @Query("type") String type);

    // FOLLOWING AND FOLLOWERS

    @GET("v1/social/followers/{uid}?service=flipboard")
    Observable<UserListResult> getFollowers(
            @Query("serviceUserid") String userId,
            @Query("pageKey") String pageKey);

    /**
     * Has the same shape as followUsers: the ids repeat as serviceUserid, while username stays a
     * single value however many ids are passed.
     */
    @GET("v1/social/unfollow/{uid}")
    Observable<FlapObjectResult> unfollowUsers(
            @Query("serviceUserid") List<String> serviceUserIds,
            @Query("service") String service,
            @Query("username") String username);

    /**
     * Each id becomes a separate serviceUserid parameter, and a null username is dropped.
     */
    @GET("v1/social/follow/{uid}")
    Observable<FlapObjectResult> followUsers(
            @Query("serviceUserid") List<String> serviceUserIds,
            @Query("service") String service,
            @Query("username") String username);

    // COMMENTS

    @GET("v1/social/comments/{uid}")
    Observable<CommentaryResult<FeedItem>> getComments(
            @Query("oid") String itemId);

    /**
     * Each id becomes a separate oid parameter, and global is a primitive, so it is always sent as
     * true or false.
     */
    @GET("v1/social/commentary/{uid}")
    Observable<CommentaryResult<FeedItem>> getCommentary(
            @Query("oid") List<String> itemIds,
            @Query("global") boolean global);

    /**
     * Mixes a form body with a URL query: oid, text, link and parent are form fields, while force
     * travels in the query string. Each MentionLink is turned into a field value by Retrofit's
     * string conversion, which is toString unless a converter factory supplies another.
     */
    @FormUrlEncoded
    @POST("v1/social/reply/{uid}")
    Observable<FlapObjectResult<Map<String, Object>>> postReply(
            @Field("oid") String itemId,
            @Field("text") String bodyText,
            @Field("link") List<MentionLink> mentionLink,
            @Field("parent") String parent,
            @Query("force") boolean force);

    /**
     * Has no body parameter, so this POST goes out with an empty body and carries the item id only
     * in the query.
     */
    @POST("v1/social/like/{uid}")
    Observable<FlapObjectResult> likeItem(
            @Query("oid") String itemId);

    // REPLYING

    @FormUrlEncoded
    @POST("v1/social/replyRemove/{uid}")
    Observable<FlapObjectResult<Map<String, Object>>> removeReply(
            @Field("oid") String itemId,
            @Field("target") String referrerUrl);

    // COMMUNITIES

    @GET("v1/community/join/{uid}")
    Observable<CommunityListResult> joinCommunity(
            @Query("target") String communityURL);

    /**
     * A null ownerId leaves the ownerid parameter out of the request.
     */
    @GET("v1/community/member/{uid}")
    Observable<CommunityListResult> getCommunityMemberships(
            @Query("ownerid") String ownerId);

    /**
     * count is a primitive and is always sent as limit, while a null pageKey is left out.
     */
    @GET("v1/community/members/{uid}")
    Observable<ContributorsResponse> getCommunityMembers(
            @Query("target") String communityUrl,
            @Query("limit") int count,
            @Query("pageKey") String pageKey);

    /**
     * Works as the counterpart of joinCommunity and uses the same single target parameter.
     */
    @GET("v1/community/unjoin/{uid}")
    Observable<CommunityListResult> leaveCommunity(
            @Query("target") String communityURL);

    /**
     * Matches getCommunityMembers except for the filter=experts fixed in the path.
     */
    @GET("v1/community/members/{uid}?filter=experts")
    Observable<ContributorsResponse> getCommunityExperts(
            @Query("target") String communityURL,
            @Query("limit") int count,
            @Query("pageKey") String pageKey);

    // BOARDS

    @GET("v1/flipboard/boards/{uid}")
    Observable<BoardsResponse> getAllBoards();

    /**
     * Narrows the getAllBoards request with a boardIds query; a null value sends exactly the same
     * request as getAllBoards.
     */
    @GET("v1/flipboard/boards/{uid}")
    Observable<BoardsResponse> getBoards(@Query("boardIds") String boardIds);

    /**
     * injectLocal=true is fixed in the path, and the method takes no arguments.
     */
    @GET("v1/flipboard/recommendBoards/{uid}?injectLocal=true")
    Observable<RecommendedBoards> getRecommendedBoards();

    /**
     * topicId is passed as a query value and is omitted when null.
     */
    @GET("v1/flipboard/customizeBoard/{uid}")
    Observable<CustomizeBoardResponse> customizeBoard(
            @Query("topicId") String topicId);

    /**
     * Creates a board through a GET, with each section id repeated as addSection. createBoard
     * posts the same kind of data as a form instead.
     */
    @GET("v1/flipboard/createBoard/{uid}")
    Observable<BoardsResponse> createBoardFromTopic(
            @Query("title") String boardName,
            @Query("rootTopic") String rootTopic,
            @Query("addSection") List<String> sectionIds);

    /**
     * This is the form-encoded variant: title, description and one addSection field per list
     * element go in the body.
     */
    @FormUrlEncoded
    @POST("v1/flipboard/createBoard/{uid}")
    Observable<BoardsResponse> createBoard(
            @Field("title") String boardName,
            @Field("description") String description,
            @Field("addSection") List<String> sectionIds);

    /**
     * Each id becomes its own boardId query parameter, so one request can delete several boards.
     */
    @GET("v1/flipboard/deleteBoards/{uid}")
    Observable<FlipboardBaseResponse> deleteBoards(
            @Query("boardId") List<String> boardId);

    /**
     * Every updateBoard call in this group sends the board version as a primitive int, so it is
     * always present. A title or description left null is omitted.
     */
    @GET("v1/flipboard/updateBoard/{uid}")
    Observable<BoardsResponse> updateBoardDetails(
            @Query("boardId") String magazineIdentifier,
            @Query("title") String title,
            @Query("description") String description,
            @Query("version") int version);

    /**
     * Sends a single addExclusion value; updateBoardExclusions handles lists and removals.
     */
    @GET("v1/flipboard/updateBoard/{uid}")
    Observable<BoardsResponse> addExclusionToBoard(
            @Query("boardId") String boardId,
            @Query("addExclusion") String account,
            @Query("version") int version
    );

    /**
     * Each magazine id is repeated as an addMagazines parameter.
     */
    @GET("v1/flipboard/updateBoard/{uid}")
    Observable<BoardsResponse> addMagazinesToBoard(
            @Query("boardId") String boardId,
            @Query("addMagazines") List<String> magazineIds,
            @Query("version") int version
    );

    /**
     * Sends one addSection value; updateBoardSections is the list form.
     */
    @GET("v1/flipboard/updateBoard/{uid}")
    Observable<BoardsResponse> addSectionToBoard(
            @Query("boardId") String boardId,
            @Query("addSection") String magazineIds,
            @Query("version") int version
    );

    /**
     * Sends a single removeSection value to the same updateBoard endpoint.
     */
    @GET("v1/flipboard/updateBoard/{uid}")
    Observable<BoardsResponse> removeSectionFromBoard(
            @Query("boardId") String boardId,
            @Query("removeSection") String magazineIds,
            @Query("version") int version
    );

    /**
     * Adds and removes in one request: each list expands to repeated addSection and removeSection
     * parameters, and a null or empty list contributes nothing.
     */
    @GET("v1/flipboard/updateBoard/{uid}")
    Observable<BoardsResponse> updateBoardSections(
            @Query("boardId") String boardId,
            @Query("addSection") List<String> addIds,
            @Query("removeSection") List<String> removeIds,
            @Query("version") int version
    );

    /**
     * The account argument goes under the ranking key, not as an exclusion. The add and remove
     * lists repeat as addExclusion and removeExclusion.
     */
    @GET("v1/flipboard/updateBoard/{uid}")
    Observable<BoardsResponse> updateBoardExclusions(
            @Query("boardId") String boardId,
            @Query("addExclusion") List<String> addIds,
            @Query("removeExclusion") List<String> removeIds,
            @Query("ranking") String account,
            @Query("version") int version
    );

    /**
     * The argument order differs from the query order: removeIds feeds removeSection and addIds
     * feeds addExclusion, so swapping the two lists would exclude the sections meant for removal.
     */
    @GET("v1/flipboard/updateBoard/{uid}")
    Observable<BoardsResponse> updateBoardRemovals(
            @Query("boardId") String boardId,
            @Query("removeSection") List<String> removeIds,
            @Query("addExclusion") List<String> addIds,
            @Query("version") int version
    );


    // MISC / INTERACTIONS WITH SECTION MANAGEMENT

    @GET("v1/flipboard/negativePreferences/{uid}")
    Observable<FlapObjectResult> setNegativePreference(
            @Query("type") String type,
            @Query("entity") String entity,
            @Query("context") String context,
            @Query("ts") long ts,
            @Query("undo") boolean undo);


    // MAGAZINES

    @GET("v1/curator/magazines/{uid}")
    Observable<MagazineListResult> getMagazines(
            @Query("ownerid") String ownerId);

    /**
     * A null contributorId leaves the contributorid parameter out.
     */
    @GET("v1/curator/contributorMagazines/{uid}")
    Observable<MagazineListResult> getContributorMagazines(
            @Query("contributorid") String contributorId);

    /**
     * Returns a section's contributors in the same ContributorsResponse type used for community
     * members.
     */
    @GET("v1/curator/magazineContributors/{uid}")
    Observable<ContributorsResponse> getMagazineContributors(
            @Query("sectionid") String sectionId);


    /**
     * Creates a magazine from three form fields, and magazineVisibility is passed as a free string
     * with no type check here.
     */
    @FormUrlEncoded
    @POST("v1/curator/createMagazine/{uid}")
    Observable<CreateMagazineResponse> createMagazine(
            @Field("title") String title,
            @Field("description") String description,
            @Field("magazineVisibility") String magazineVisibility);

    /**
     * The leading slash makes this path resolve from the host root and drop any path the base URL
     * has, unlike the relative paths elsewhere. It also has no {uid} segment.
     */
    @GET("/v1/users/edu")
    Observable<UserCommsResponse> getEduUsers();

    /**
     * Each varargs argument becomes a separate edu_id parameter, so ("7","9") sends
     * edu_id=7&edu_id=9. With no arguments it sends the same request as getEduUsers.
     */
    @GET("/v1/users/edu")
    Observable<UserCommsResponse> getEduUsersById(
            @Query("edu_id") String... userId);

    /**
     * The four fixed key parameters in the path are followed by the four value parameters in
     * argument order: visibility, title, description, then the invite flag as "true" or "false". A
     * null argument is dropped, which leaves fewer values than keys.
     */
    @GET("v1/curator/editMagazine/{uid}?key=magazineVisibility&key=title&key=description&key=magazineContributorsCanInviteOthers")
    Observable<FlipboardBaseResponse> editMagazineSettings(
            @Query("target") String target,
            @Query("value") String magazineVisibility,
            @Query("value") String title,
            @Query("value") String description,
            @Query("value") boolean enableContributionInvites
    );


    // MAGAZINE CREATOR

    @FormUrlEncoded
    @POST("v1/curator/moveMagazineAfterMagazine/{uid}")
    Observable<FlapObjectResult> moveMagazineAfter(
            @Field("moveId") String magazineBeingMoved,
            @Field("anchorId") String anchorMagazine);

    /**
     * Uses the same editMagazine endpoint with one fixed key, so a single value carries the pinned
     * item id.
     */
    @GET("v1/curator/editMagazine/{uid}?key=magazinePinnedItem")
    Observable<FlipboardBaseResponse> setMagazinePinnedItem(
            @Query("target") String sectionIdentifier,
            @Query("value") String itemIdentifier);

    // ACTIVITY AND ANALYTICS

    @FormUrlEncoded
    @POST("v1/social/activity/{uid}")
    Observable<CommentaryResult<FeedItem>> getActivity(
            @Field("oid") List<String> itemIds);


    // NEARBY AND LOCAL FETCHING

    @GET("v1/social/getMyFlipboardLists/{uid}?pageKey=local")
    Observable<NearbyLocationResponse> getLocalLists(
            @Query("lat") double latitude,
            @Query("lon") double longitude);

    /**
     * The report payload goes in the body, serialized by whichever converter the Retrofit instance
     * has. The identifiers and needsSignedUrl, which is always sent, go in the query string.
     */
    @POST("v1/social/flagAd/{uid}")
    Observable<AdReportResponse> flagAd(
            @Query("queryId") String id,
            @Query("section") String remoteId,
            @Query("type") String type,
            @Query("needsSignedUrl") boolean needsSignedUrl,
            @Body AdReportingBodyFlapWrapper wrapper
    );

    /**
     * pageKey passes through as a query value and is omitted when null.
     */
    @GET("v1/social/getMyThanksLists/{uid}")
    Observable<MyListResult> getMyThanksLists(
            @Query("pageKey") String pageKey);

    /**
     * direction is sent as a plain string under vote; this signature places no limit on its
     * values.
     */
    @GET("v1/social/vote/{uid}")
    Observable<FlapObjectResult> voteItem(
            @Query("oid") String oid,
            @Query("vote") String direction);

    // LIKING

    @POST("v1/social/unlike/{uid}")
    Observable<FlapObjectResult> unlikeItem(
            @Query("oid") String oid);

    /**
     * Both url and oid go in the form body.
     */
    @FormUrlEncoded
    @POST("v1/social/shortenURL/{uid}")
    Observable<ShortenURLResponse> shortenUrl(
            @Field("url") String referrerUrl,
            @Field("oid") String itemId);

    /**
     * Sends the url as its only form field.
     */
    @FormUrlEncoded
    @POST("v1/social/lengthenURL/{uid}")
    Observable<LengthenURLResponse> lengthenUrl(
            @Field("url") String url);

    // SEARCH

    @GET("v1/social/sectionSearch/{uid}")
    Observable<ResponseBody> searchSectionsSimple(
            @Query("q") String query);

    /**
     * Returns the raw body, so parsing is left to the caller. searchSections adds nostream=true
     * and asks for a parsed SearchResultStream instead.
     */
    @GET("v1/social/sectionSearch/{uid}?categories=medium2")
    Observable<ResponseBody> searchSectionsMedium(
            @Query("q") String query,
            @Query("see_more") String seemore);

    /**
     * Sends the same query pair as searchSectionsMedium, adding the fixed nostream=true and a
     * typed SearchResultStream result.
     */
    @GET("v1/social/sectionSearch/{uid}?categories=medium2&nostream=true")
    Observable<SearchResultStream> searchSections(
            @Query("q") String query,
            @Query("see_more") String seemore);

    // ACCOUNT

    @POST("v1/flipboard/uploadImage/{uid}?type=Avatar")
    Observable<FlapObjectResult<String>> uploadAvatar(
            @Body RequestBody imageData);

    @Multipart
    @PUT
    Observable<Response<ResponseBody>> uploadAdPackage(
            @Url String uploadURL,
            @Header("Cookie") Set<String> cookieHeaders,
            @Part("screenshot.jpg") RequestBody screenshotJpeg,
            @Part("ad.json") RequestBody adJson,
            @Part("metadata.json") RequestBody metadataJson);

    /**
     * Creates a bookmark with a form POST, while removeBookmark deletes it by sending the same two
     * values as query parameters.
     */
    @FormUrlEncoded
    @POST("v1/social/bookmark/{uid}")
    Observable<FlapObjectResult<Object>> addBookmark(
            @Field("oid") String itemId,
            @Field("userid") String userId);

    /**
     * The key event_data.rootTopic, dot included, is used literally as a form field name. Fields
     * left null are omitted.
     */
    @FormUrlEncoded
    @POST("v1/social/shortenSection/{uid}")
    Observable<ShortenSectionResponse> shortenSection(
            @Field("sectionid") String sectionIdentifier,
            @Field("title") String magazineTitle,
            @Field("imageURL") String avatarUrl,
            @Field("createAction") String action,
            @Field("event_data.rootTopic") String rootTopic);

    /**
     * itemId is sent as oid, and the result payload is left as a plain Object.
     */
    @GET("v1/social/share/{uid}")
    Observable<FlapObjectResult<Object>> getShareInfo(
            @Query("oid") String itemId);

    /**
     * Sends the registration id in a GET query; unregisterNotification also sends a userid.
     */
    @GET("v1/social/registerNotification/{uid}")
    Observable<FlapObjectResult> registerNotification(
            @Query("registrationId") String registrationId);

    /**
     * This DELETE carries no body, so both identifiers go in the query string.
     */
    @DELETE("v1/social/bookmark/{uid}")
    Observable<FlapObjectResult<Object>> removeBookmark(
            @Query("oid") String itemId,
            @Query("userid") String userId);


    /**
     * Takes no parameters and parses the reply as a ListStoryboardsResponse.
     */
    @GET("v1/packages/listPackages/{uid}")
    Observable<ListStoryboardsResponse> listStoryboards();

    /**
     * The path ends in a literal 0 instead of {uid}, and email and token travel as query
     * parameters on an otherwise empty POST.
     */
    @POST("v1/flipboard/loginWithMagicLink/0")
    Observable<UserInfo> loginWithMagicLink(
            @Query("email") String email,
            @Query("token") String token);

    /**
     * The path has no uid segment at all, and the email goes in the query of a POST with no body.
     */
    @POST("v1/flipboard/requestMagicLink")
    Observable<FlapObjectResult> requestMagicLink(
            @Query("email") String email);

}
