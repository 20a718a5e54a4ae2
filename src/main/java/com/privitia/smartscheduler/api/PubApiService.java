/*
 * Declares the server's HTTP endpoints as Retrofit methods. Each one returns a Call that has not
 * run yet, and the caller runs it with execute or enqueue. Every method passes the app token
 * through the TOKEN header. Ids go into URL path segments, the e-mail address goes into a query
 * parameter, and DTOs go into JSON bodies. Methods that answer a DTO have it parsed by the
 * converter, while ResponseBody answers leave the caller to read and interpret the raw text.
 */
package com.privitia.smartscheduler.api;

import com.privitia.smartscheduler.models.ServerSetting;
import com.privitia.smartscheduler.models.dto.ContactListDTO;
import com.privitia.smartscheduler.models.dto.DeleteContactRequest;
import com.privitia.smartscheduler.models.dto.DtoEventLog;
import com.privitia.smartscheduler.models.dto.EventDTO;
import com.privitia.smartscheduler.models.dto.EventListDTO;
import com.privitia.smartscheduler.models.dto.PendingEventListDTO;
import com.privitia.smartscheduler.models.dto.PurchaseInfo;
import com.privitia.smartscheduler.models.dto.UserEventCount;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Retrofit interface of the app's server (base URL from UtiSetting.getServerEndPoint). The app
 * token travels in the "X-App-Token" header; request DTOs go as JSON bodies. Calls answering
 * ResponseBody return the text "1" for success, or a bare number for the counts.
 */
public interface PubApiService {

    /**
     * A compile-time constant, so the Header annotations can use it; changing it renames the
     * header on every call at once.
     */
    String TOKEN = "X-App-Token";

    @GET("api/settings")
    Call<ServerSetting> GetServerSetting(@Header(TOKEN) String token);

    /**
     * Retrofit puts serverId into the {serverId} segment and URL-encodes it, since encoded is not
     * set.
     */
    @DELETE("api/events/{serverId}")
    Call<ResponseBody> DeleteEvent(@Header(TOKEN) String token, @Path("serverId") String serverId);

    @GET("api/pending")
    Call<PendingEventListDTO> GetPendingEvents(@Header(TOKEN) String token);

    @POST("api/pending/{serverId}/accept")
    Call<ResponseBody> AcceptEvent(@Header(TOKEN) String token, @Path("serverId") String serverId);

    @POST("api/pending/{serverId}/reject")
    Call<ResponseBody> RejectEvent(@Header(TOKEN) String token, @Path("serverId") String serverId);

    @POST("api/email")
    Call<ResponseBody> SendEmail(@Header(TOKEN) String token, @Query("email") String email);

    @GET("api/pending/count")
    Call<ResponseBody> CountPendingEvents(@Header(TOKEN) String token);

    /**
     * Retrofit binds parameters by their annotations, not their position, so putting the body
     * first here changes nothing in the request.
     */
    @POST("api/devices")
    Call<ResponseBody> RegNH(@Body DeviceInfoDTO dto, @Header(TOKEN) String token);

    @POST("api/events/sync")
    Call<EventListDTO> SyncEvent(@Body EventDTO dto, @Header(TOKEN) String token);

    @POST("api/events/active")
    Call<ResponseBody> ActiveEvent(@Body EventDTO dto, @Header(TOKEN) String token);

    @POST("api/logout")
    Call<ResponseBody> Logout(@Header(TOKEN) String token);

    @GET("api/contacts")
    Call<ContactListDTO> GetContacts(@Header(TOKEN) String token);

    @POST("api/contacts/delete")
    Call<ResponseBody> DeleteContact(@Header(TOKEN) String token, @Body DeleteContactRequest dto);

    /**
     * The same DTO type is sent and received; the answer is a new object parsed from the response.
     */
    @POST("api/purchase")
    Call<PurchaseInfo> Purchase(@Header(TOKEN) String token, @Body PurchaseInfo dto);

    @POST("api/logs")
    Call<DtoEventLog> TransferLogs(@Header(TOKEN) String token, @Body DtoEventLog dto);

    @GET("api/events/count")
    Call<UserEventCount> CountPrivateEvent(@Header(TOKEN) String token);

    @GET("api/events/sms/count")
    Call<ResponseBody> CountSmsTask(@Header(TOKEN) String token);
}
