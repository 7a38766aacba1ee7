package com.dordalor.app.repository.api2;

import com.dordalor.app.repository.models.Event;
import com.dordalor.app.repository.models.PojoGeneral;
import com.dordalor.app.repository.models.PojoUserLogin;
import com.dordalor.app.repository.models.UserProfile;

import d.ab;
import d.w;

import f.c.f_2;
import f.c.l;
import f.c.o;
import f.c.q;
import f.c.t;
import f.m;

import java.util.List;

/**
 * Endpoint paths are relative, without a leading slash, so they resolve under the client's base
 * URL.
 */
public interface ApiService {

    /**
     * Device id, type and token are sent with the credentials, so every login also reports the
     * current device.
     */
    @f.c.e_2
    @o(a = "login")
    b.a.e_2<m<PojoUserLogin>> login(@f.c.c_2(a = "email") String email, @f.c.c_2(a = "password") String password, @f.c.c_2(a = "device_id") String deviceId, @f.c.c_2(a = "device_type") String deviceType, @f.c.c_2(a = "device_token") String deviceToken, @f.c.c_2(a = "locale") String locale);

    @f.c.e_2
    @o(a = "register")
    b.a.e_2<m<PojoUserLogin>> register(@f.c.c_2(a = "full_name") String fullName, @f.c.c_2(a = "email") String email, @f.c.c_2(a = "password") String password, @f.c.c_2(a = "device_id") String deviceId, @f.c.c_2(a = "device_type") String deviceType, @f.c.c_2(a = "device_token") String deviceToken, @f.c.c_2(a = "locale") String locale);

    /**
     * Paging is by page and limit. Featured is sent as an int rather than a boolean.
     */
    @f_2(a = "list-events")
    b.a.e_2<m<List<Event>>> listEvents(@t(a = "session_id") String sessionId, @t(a = "page") int page, @t(a = "featured") int featured, @t(a = "limit") int limit, @t(a = "timezone") String timezone, @t(a = "locale") String locale);

    @f_2(a = "liked-events")
    b.a.e_2<m<List<Event>>> listLikedEvents(@t(a = "session_id") String sessionId, @t(a = "page") int page, @t(a = "limit") int limit, @t(a = "timezone") String timezone, @t(a = "locale") String locale);

    /**
     * All search filters are plain strings. Interests is one string, not a list.
     */
    @f_2(a = "search-events")
    b.a.e_2<m<List<Event>>> searchEvents(@t(a = "session_id") String sessionId, @t(a = "search_keyword") String searchKeyword, @t(a = "event_date") String eventDate, @t(a = "location") String location, @t(a = "interests") String interests, @t(a = "page") int page, @t(a = "limit") int limit, @t(a = "timezone") String timezone, @t(a = "locale") String locale);

    /**
     * Each text field must be wrapped as its own request body. The file part carries its own field
     * name, so it takes no name here.
     */
    @l
    @o(a = "edit-profile")
    b.a.e_2<m<UserProfile>> editProfile(@q(a = "session_id") ab sessionId, @q w.b_2 filePart, @q(a = "full_name") ab fullName, @q(a = "gender") ab gender, @q(a = "date_of_birth") ab dateOfBirth, @q(a = "address") ab address, @q(a = "city") ab city, @q(a = "state") ab state, @q(a = "country") ab country, @q(a = "locale") ab locale);

    /**
     * Event id and status are boxed Integers and can be null, while is_check_in is a primitive
     * int.
     */
    @f.c.e_2
    @o(a = "check-in")
    b.a.e_2<m<Event>> checkIn(@f.c.c_2(a = "session_id") String sessionId, @f.c.c_2(a = "event_id") Integer eventId, @f.c.c_2(a = "status") Integer status, @f.c.c_2(a = "is_check_in") int isCheckIn);

    @f.c.e_2
    @o(a = "like-event")
    b.a.e_2<m<Event>> likeEvent(@f.c.c_2(a = "session_id") String sessionId, @f.c.c_2(a = "event_id") Integer eventId, @f.c.c_2(a = "timezone") String timezone, @f.c.c_2(a = "locale") String locale);

    @f.c.e_2
    @o(a = "forgot-password")
    b.a.e_2<m<PojoGeneral>> forgotPassword(@f.c.c_2(a = "email") String email, @f.c.c_2(a = "locale") String locale);

    @f.c.e_2
    @o(a = "change-password")
    b.a.e_2<m<PojoGeneral>> changePassword(@f.c.c_2(a = "session_id") String sessionId, @f.c.c_2(a = "old_password") String oldPassword, @f.c.c_2(a = "new_password") String newPassword, @f.c.c_2(a = "locale") String locale);

    @f.c.e_2
    @o(a = "logout")
    b.a.e_2<m<PojoGeneral>> logout(@f.c.c_2(a = "session_id") String sessionId, @f.c.c_2(a = "locale") String locale);
}
