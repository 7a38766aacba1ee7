/*
 * Declares the backend's HTTP endpoints as a Retrofit interface, which RetrofitClient implements
 * by resolving each relative path against its base URL. Every call returns an RxJava Observable of
 * a full Response, so non-2xx statuses arrive as ordinary emissions whose code and error body
 * callers inspect, while transport failures arrive as errors. Authenticated calls pass the session
 * id as a plain field, query value or part, not as a header.
 */
package com.dordalor.app.repository.api2;

import com.dordalor.app.repository.models.Event;
import com.dordalor.app.repository.models.PojoGeneral;
import com.dordalor.app.repository.models.PojoUserLogin;
import com.dordalor.app.repository.models.UserProfile;

import io.reactivex.Observable;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Response;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

import java.util.List;

public interface ApiService {

    /**
     * Login and register both return the PojoUserLogin shape that SessionStorage.saveLogin
     * persists.
     */
    @FormUrlEncoded
    @POST("login")
    Observable<Response<PojoUserLogin>> login(@Field("email") String email, @Field("password") String password, @Field("device_id") String deviceId, @Field("device_type") String deviceType, @Field("device_token") String deviceToken, @Field("locale") String locale);

    @FormUrlEncoded
    @POST("register")
    Observable<Response<PojoUserLogin>> register(@Field("full_name") String fullName, @Field("email") String email, @Field("password") String password, @Field("device_id") String deviceId, @Field("device_type") String deviceType, @Field("device_token") String deviceToken, @Field("locale") String locale);

    /**
     * page, featured and limit are primitives and so are always sent, while Retrofit leaves a null
     * String parameter out of the query.
     */
    @GET("list-events")
    Observable<Response<List<Event>>> listEvents(@Query("session_id") String sessionId, @Query("page") int page, @Query("featured") int featured, @Query("limit") int limit, @Query("timezone") String timezone, @Query("locale") String locale);

    @GET("liked-events")
    Observable<Response<List<Event>>> listLikedEvents(@Query("session_id") String sessionId, @Query("page") int page, @Query("limit") int limit, @Query("timezone") String timezone, @Query("locale") String locale);

    /**
     * Every search filter is a String, so passing null for one drops that filter from the query
     * entirely.
     */
    @GET("search-events")
    Observable<Response<List<Event>>> searchEvents(@Query("session_id") String sessionId, @Query("search_keyword") String searchKeyword, @Query("event_date") String eventDate, @Query("location") String location, @Query("interests") String interests, @Query("page") int page, @Query("limit") int limit, @Query("timezone") String timezone, @Query("locale") String locale);

    /**
     * Text values must be RequestBody parts, as built by MultipartHelper.createTextBody, and the
     * photo a Part from createFilePart, which sets its form name; Retrofit omits a null part from
     * the body.
     */
    @Multipart
    @POST("edit-profile")
    Observable<Response<UserProfile>> editProfile(@Part("session_id") RequestBody sessionId, @Part MultipartBody.Part filePart, @Part("full_name") RequestBody fullName, @Part("gender") RequestBody gender, @Part("date_of_birth") RequestBody dateOfBirth, @Part("address") RequestBody address, @Part("city") RequestBody city, @Part("state") RequestBody state, @Part("country") RequestBody country, @Part("locale") RequestBody locale);

    /**
     * eventId and status are boxed and are omitted when null, but isCheckIn is a primitive and is
     * always sent.
     */
    @FormUrlEncoded
    @POST("check-in")
    Observable<Response<Event>> checkIn(@Field("session_id") String sessionId, @Field("event_id") Integer eventId, @Field("status") Integer status, @Field("is_check_in") int isCheckIn);

    @FormUrlEncoded
    @POST("like-event")
    Observable<Response<Event>> likeEvent(@Field("session_id") String sessionId, @Field("event_id") Integer eventId, @Field("timezone") String timezone, @Field("locale") String locale);

    @FormUrlEncoded
    @POST("forgot-password")
    Observable<Response<PojoGeneral>> forgotPassword(@Field("email") String email, @Field("locale") String locale);

    @FormUrlEncoded
    @POST("change-password")
    Observable<Response<PojoGeneral>> changePassword(@Field("session_id") String sessionId, @Field("old_password") String oldPassword, @Field("new_password") String newPassword, @Field("locale") String locale);

    @FormUrlEncoded
    @POST("logout")
    Observable<Response<PojoGeneral>> logout(@Field("session_id") String sessionId, @Field("locale") String locale);
}
