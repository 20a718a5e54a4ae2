/*
 * Wraps the server's REST calls in blocking methods built on Retrofit and OkHttp, turning
 * responses into booleans, counts, lists, DTOs or null. A new instance is made per getInstant
 * call, and init builds a client with 60-second connect, read and write timeouts against the
 * endpoint UtiSetting returns for the dev flag. Calls use execute(), so they run on the caller's
 * thread and must be made off the main thread. Most methods pass the response to CatchError for
 * HTTP 401 handling and report network failures with a toast posted to the UI thread. Several
 * methods rethrow ConnectException, and SyncEvent also rethrows UnknownHostException; other errors
 * are logged and become the method's fallback value.
 */
package com.privitia.smartscheduler.managers;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.privitia.smartscheduler.MainThread;
import com.privitia.smartscheduler.R;
import com.privitia.smartscheduler.AppUtils;
import com.privitia.smartscheduler.UtiSetting;
import com.privitia.smartscheduler.activities.AuthActivity;
import com.privitia.smartscheduler.api.DeviceInfoDTO;
import com.privitia.smartscheduler.api.PubApiService;
import com.privitia.smartscheduler.models.ServerSetting;
import com.privitia.smartscheduler.models.dto.ContactCountDTO;
import com.privitia.smartscheduler.models.dto.ContactListDTO;
import com.privitia.smartscheduler.models.dto.DeleteContactRequest;
import com.privitia.smartscheduler.models.dto.DtoEventLog;
import com.privitia.smartscheduler.models.dto.EventDTO;
import com.privitia.smartscheduler.models.dto.EventListDTO;
import com.privitia.smartscheduler.models.dto.PendingEventDTO;
import com.privitia.smartscheduler.models.dto.PendingEventListDTO;
import com.privitia.smartscheduler.models.dto.PurchaseInfo;
import com.privitia.smartscheduler.models.dto.UserEventCount;

import java.net.ConnectException;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiManager {

    /**
     * Created in init; every request goes through it.
     */
    PubApiService pubApiService;
    /**
     * Kept for the toasts and forced logout raised by CatchError and ToastConnectException.
     */
    Context context;

    public ApiManager(Context context) {
        this.pubApiService = null;

        init(context, false);
    }

    public ApiManager(Context context, boolean dev) {
        this.pubApiService = null;

        init(context, dev);
    }

    /**
     * Both constructors end here; in the shown code the dev flag only selects which server
     * endpoint UtiSetting returns.
     */
    void init(Context context, boolean dev) {
        this.context = context;

        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        httpClient.connectTimeout(60, TimeUnit.SECONDS);
        httpClient.readTimeout(60, TimeUnit.SECONDS);
        httpClient.writeTimeout(60, TimeUnit.SECONDS);

        this.pubApiService = new Retrofit.Builder()
                .baseUrl(UtiSetting.getServerEndPoint(context, dev))
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClient.build())
                .build()
                .create(PubApiService.class);
    }

    /**
     * Returns a new instance on each call, each with its own OkHttp client.
     */
    public static ApiManager getInstant(Context context) {
        return new ApiManager(context);
    }

    public static ApiManager getInstant(Context context, boolean dev) {
        return new ApiManager(context, dev);
    }

    /**
     * Fetches server settings and returns them only when the body is present and IsValid; any
     * failure gives null. Unlike the other calls it skips CatchError, shows no connection toast
     * and never throws.
     */
    public ServerSetting GetServerSetting(String token) {
        try {
            // An empty token is replaced by a fixed value, and a fixed suffix is appended to
            // whichever token is sent.
            if (TextUtils.isEmpty(token))
                token = "00000000-0000-0000-0000-000000000000";

            token = token + "_882";

            Call<ServerSetting> callSync = pubApiService.GetServerSetting(token);
            retrofit2.Response<ServerSetting> response = callSync.execute();
            if (response.isSuccessful()) {
                ServerSetting dto = response.body();
                if (dto != null && dto.IsValid)
                    return dto;
                else
                    return null;
            }
        } catch (UnknownHostException unEx) {

        } catch (ConnectException e) {

        } catch (Exception e) {
            AppUtils.logException(e);
        }

        return null;
    }

    /**
     * Deletes the event serverId on the server and returns true only when the reply body is
     * exactly "1". An empty serverId returns false with no request. UnknownHostException gives a
     * toast and false, while ConnectException gives a toast and is rethrown to the caller.
     */
    public boolean DeleteEvent(String token, String serverId) throws ConnectException {
        if (TextUtils.isEmpty(serverId))
            return false;

        try {
            retrofit2.Call<okhttp3.ResponseBody> callSync = pubApiService.DeleteEvent(token, serverId);
            retrofit2.Response<okhttp3.ResponseBody> response = callSync.execute();
            CatchError(response);
            // If a successful response has no body, body() is null; the NullPointerException is
            // logged by the generic catch and the method returns false.
            if (response.isSuccessful() && response.body().string().equals("1")) {
                return true;
            }
        } catch (UnknownHostException unEx) {
            ToastConnectException();
        } catch (ConnectException e) {
            ToastConnectException();
            throw e;
        } catch (Exception e) {
            AppUtils.logException(e);
        }
        return false;
    }

    /**
     * Lists events waiting for this user. An empty token, or any failure other than
     * ConnectException, gives the list from Collections.emptyList, which callers cannot modify.
     */
    public List<PendingEventDTO> GetPendingEvents(String token) throws ConnectException {
        if (TextUtils.isEmpty(token))
            return Collections.<PendingEventDTO>emptyList();

        try {
            if (!TextUtils.isEmpty(token)) {
                Call<PendingEventListDTO> callSync = pubApiService.GetPendingEvents(token);
                retrofit2.Response<PendingEventListDTO> response = callSync.execute();
                CatchError(response);
                if (response.isSuccessful()) {
                    PendingEventListDTO responseDTO = response.body();
                    if (responseDTO != null)
                        return responseDTO.Events;
                }
            }
        } catch (UnknownHostException unEx) {
            ToastConnectException();
        } catch (ConnectException e) {
            ToastConnectException();
            throw e;
        } catch (Exception e) {
            AppUtils.logException(e);
        }

        return Collections.<PendingEventDTO>emptyList();
    }

    /**
     * Accepts the pending event serverId, with the same result and error rules as DeleteEvent.
     */
    public boolean AcceptEvent(String token, String serverId) throws ConnectException {
        if (TextUtils.isEmpty(serverId))
            return false;

        try {
            retrofit2.Call<okhttp3.ResponseBody> callSync = pubApiService.AcceptEvent(token, serverId);
            retrofit2.Response<okhttp3.ResponseBody> response = callSync.execute();
            CatchError(response);
            if (response.isSuccessful() && response.body().string().equals("1")) {
                return true;
            }
        } catch (UnknownHostException unEx) {
            ToastConnectException();
        } catch (ConnectException e) {
            ToastConnectException();
            throw e;
        } catch (Exception e) {
            AppUtils.logException(e);
        }
        return false;
    }

    /**
     * Rejects the pending event serverId, with the same result and error rules as DeleteEvent.
     */
    public boolean RejectEvent(String token, String serverId) throws ConnectException {
        if (TextUtils.isEmpty(serverId))
            return false;

        try {
            retrofit2.Call<okhttp3.ResponseBody> callSync = pubApiService.RejectEvent(token, serverId);
            retrofit2.Response<okhttp3.ResponseBody> response = callSync.execute();
            CatchError(response);
            if (response.isSuccessful() && response.body().string().equals("1")) {
                return true;
            }
        } catch (UnknownHostException unEx) {
            ToastConnectException();
        } catch (ConnectException e) {
            ToastConnectException();
            throw e;
        } catch (Exception e) {
            AppUtils.logException(e);
        }
        return false;
    }

    /**
     * Asks the server to send to email and returns true only on a "1" body. An empty email returns
     * false without a request. A ConnectException is caught here and ends in false with no toast,
     * so this method does not throw it.
     */
    public boolean SendEmail(String token, String email) throws ConnectException {
        if (TextUtils.isEmpty(email))
            return false;

        try {
            retrofit2.Call<okhttp3.ResponseBody> callSync = pubApiService.SendEmail(token, email);
            retrofit2.Response<okhttp3.ResponseBody> response = callSync.execute();
            CatchError(response);
            if (response.isSuccessful() && response.body().string().equals("1")) {
                return true;
            }
        } catch (UnknownHostException unEx) {
            ToastConnectException();
        } catch (ConnectException e) {
        } catch (Exception e) {
            AppUtils.logException(e);
        }
        return false;
    }

    /**
     * Returns the pending-event count parsed from the plain-text body. An empty token, a failed
     * response or a body that is not an integer gives 0, and the parse error is logged. A
     * ConnectException also ends in 0, with no toast.
     */
    public int CountPendingEvents(String token) throws ConnectException {
        if (TextUtils.isEmpty(token))
            return 0;

        try {
            retrofit2.Call<okhttp3.ResponseBody> callSync = pubApiService.CountPendingEvents(token);
            retrofit2.Response<okhttp3.ResponseBody> response = callSync.execute();
            CatchError(response);
            if (response.isSuccessful()) {
                return Integer.parseInt(response.body().string());
            }
        } catch (UnknownHostException unEx) {
            ToastConnectException();
        } catch (ConnectException e) {
        } catch (Exception e) {
            AppUtils.logException(e);
        }
        return 0;
    }

    /**
     * Sends fcmToken to the server under the user token, with NHRegId as an empty string, and
     * returns true only on a "1" body. A ConnectException ends in false with no toast.
     */
    public boolean RegNH(String fcmToken, String token) throws ConnectException {
        if (TextUtils.isEmpty(token))
            return false;

        try {
            DeviceInfoDTO dto = new DeviceInfoDTO();
            dto.NHRegId = "";
            dto.FcmToken = fcmToken;

            retrofit2.Call<okhttp3.ResponseBody> callSync = pubApiService.RegNH(dto, token);
            retrofit2.Response<okhttp3.ResponseBody> response = callSync.execute();
            CatchError(response);
            if (response.isSuccessful() && response.body().string().equals("1")) {
                return true;
            }
        } catch (UnknownHostException unEx) {
            ToastConnectException();
        } catch (ConnectException e) {
        } catch (Exception e) {
            AppUtils.logException(e);
        }
        return false;
    }

    /**
     * Sends dto for sync and returns the server's event list. It returns null for an empty token,
     * an unsuccessful response or another logged error. UnknownHostException is rethrown without a
     * toast and ConnectException with one, leaving both to the caller.
     */
    public EventListDTO SyncEvent(EventDTO dto, String token) throws ConnectException, UnknownHostException {
        if (!TextUtils.isEmpty(token)) {
            try {
                Call<EventListDTO> callSync = pubApiService.SyncEvent(dto, token);
                retrofit2.Response<EventListDTO> response = callSync.execute();
                CatchError(response);
                if (response.isSuccessful()) {
                    return response.body();
                }
            } catch (UnknownHostException unEx) {
                throw unEx;
            } catch (ConnectException e) {
                ToastConnectException();
                throw e;
            } catch (Exception e) {
                AppUtils.logException(e);
            }
        }

        return null;
    }

    /**
     * Switches the server event serverId on or off with an EventDTO that has only ServerId and
     * IsActived set, and returns true only on a "1" body. An empty token returns false without a
     * request.
     */
    public boolean ActiveEvent(UUID serverId, boolean isActived, String token) throws ConnectException {
        if (!TextUtils.isEmpty(token)) {
            try {
                EventDTO eventDTO = new EventDTO();
                eventDTO.ServerId = serverId;
                eventDTO.IsActived = isActived;

                Call<ResponseBody> callSync = pubApiService.ActiveEvent(eventDTO, token);
                retrofit2.Response<ResponseBody> response = callSync.execute();
                CatchError(response);
                if (response.isSuccessful() && response.body().string().equals("1")) {
                    return true;
                }
            } catch (UnknownHostException unEx) {
                ToastConnectException();
            } catch (ConnectException e) {
                ToastConnectException();
                throw e;
            } catch (Exception e) {
                AppUtils.logException(e);
            }
        }

        return false;
    }

    /**
     * Ends the session for token on the server and returns true only on a "1" body; an empty token
     * returns false with no request.
     */
    public boolean Logout(String token) throws ConnectException {
        if (!TextUtils.isEmpty(token)) {
            try {
                Call<ResponseBody> callSync = pubApiService.Logout(token);
                retrofit2.Response<ResponseBody> response = callSync.execute();
                CatchError(response);
                if (response.isSuccessful() && response.body().string().equals("1")) {
                    return true;
                }
            } catch (UnknownHostException unEx) {
                ToastConnectException();
            } catch (ConnectException e) {
                ToastConnectException();
                throw e;
            } catch (Exception e) {
                AppUtils.logException(e);
            }
        }

        return false;
    }

    /**
     * Fetches the contacts list. An empty token or a failure gives an unmodifiable empty list, and
     * a ConnectException is toasted and then rethrown.
     */
    public List<ContactCountDTO> GetContacts(String token) throws ConnectException {
        if (TextUtils.isEmpty(token))
            return Collections.<ContactCountDTO>emptyList();

        try {
            if (!TextUtils.isEmpty(token)) {
                Call<ContactListDTO> callSync = pubApiService.GetContacts(token);
                retrofit2.Response<ContactListDTO> response = callSync.execute();
                CatchError(response);
                if (response.isSuccessful()) {
                    ContactListDTO responseDTO = response.body();
                    if (responseDTO != null)
                        return responseDTO.Contacts;
                }
            }
        } catch (UnknownHostException unEx) {
            ToastConnectException();
        } catch (ConnectException e) {
            ToastConnectException();
            throw e;
        } catch (Exception e) {
            AppUtils.logException(e);
        }

        return Collections.<ContactCountDTO>emptyList();
    }

    /**
     * Asks the server to delete the contact given by contactId and email, returning true only on a
     * "1" body.
     */
    public boolean DeleteContact(String token, UUID contactId, String email) throws ConnectException {
        if (TextUtils.isEmpty(token))
            return false;

        try {
            DeleteContactRequest dto = new DeleteContactRequest();
            dto.ContactId = contactId;
            dto.Email = email;

            retrofit2.Call<okhttp3.ResponseBody> callSync = pubApiService.DeleteContact(token, dto);
            retrofit2.Response<okhttp3.ResponseBody> response = callSync.execute();
            CatchError(response);
            if (response.isSuccessful() && response.body().string().equals("1")) {
                return true;
            }
        } catch (UnknownHostException unEx) {
            ToastConnectException();
        } catch (ConnectException e) {
            ToastConnectException();
            throw e;
        } catch (Exception e) {
            AppUtils.logException(e);
        }
        return false;
    }

    /**
     * Reports a purchase, with orderId sent as ProductId, rootToken as Token and IsPending set to
     * false. It returns the server's PurchaseInfo only when that reply is present and IsValid;
     * otherwise it returns null, as it does for an empty token.
     */
    public PurchaseInfo Purchase(String token, String orderId, int type, String rootToken, String desc) throws ConnectException {
        if (TextUtils.isEmpty(token))
            return null;

        try {
            PurchaseInfo dto = new PurchaseInfo();
            dto.ProductId = orderId;
            dto.Type = type;
            dto.Token = rootToken;
            dto.Desc = desc;
            dto.IsPending = false;

            retrofit2.Call<PurchaseInfo> callSync = pubApiService.Purchase(token, dto);
            retrofit2.Response<PurchaseInfo> response = callSync.execute();
            CatchError(response);
            if (response.isSuccessful()) {
                // dto is replaced by the server's reply, so the object returned is not the one
                // built above.
                dto = response.body();
                if (dto != null && dto.IsValid)
                    return dto;
                else
                    return null;
            }
        } catch (UnknownHostException unEx) {
            ToastConnectException();
        } catch (ConnectException e) {
            ToastConnectException();
            throw e;
        } catch (Exception e) {
            AppUtils.logException(e);
        }

        return null;
    }

    /**
     * Uploads dto and returns the server's reply when it is present and IsValid, otherwise null;
     * the argument itself is not returned.
     */
    public DtoEventLog TransferLogs(String token, DtoEventLog dto) throws ConnectException {
        if (TextUtils.isEmpty(token))
            return null;

        try {
            retrofit2.Call<DtoEventLog> callSync = pubApiService.TransferLogs(token, dto);
            retrofit2.Response<DtoEventLog> response = callSync.execute();
            CatchError(response);
            if (response.isSuccessful()) {
                dto = response.body();
                if (dto != null && dto.IsValid)
                    return dto;
                else
                    return null;
            }
        } catch (UnknownHostException unEx) {
            ToastConnectException();
        } catch (ConnectException e) {
            ToastConnectException();
            throw e;
        } catch (Exception e) {
            AppUtils.logException(e);
        }

        return null;
    }

    /**
     * Fetches the count object from the server. It returns null for an empty token, a missing or
     * invalid body, or a handled error.
     */
    public UserEventCount CountPrivateEvent(String token) throws ConnectException {
        if (TextUtils.isEmpty(token))
            return null;

        try {
            Call<UserEventCount> callSync = pubApiService.CountPrivateEvent(token);
            retrofit2.Response<UserEventCount> response = callSync.execute();
            CatchError(response);
            if (response.isSuccessful()) {
                UserEventCount dto = response.body();
                if (dto != null && dto.IsValid)
                    return dto;
                else
                    return null;
            }
        } catch (UnknownHostException unEx) {
            ToastConnectException();
        } catch (ConnectException e) {
            ToastConnectException();
            throw e;
        } catch (Exception e) {
            AppUtils.logException(e);
        }

        return null;
    }

    /**
     * Returns the number parsed from the body, or -1 for an empty token, a failed response or a
     * handled error, so -1 rather than 0 marks that no count was read. A ConnectException is
     * toasted and rethrown.
     */
    public long CountSmsTask(String token) throws ConnectException {
        if (!TextUtils.isEmpty(token)) {
            try {
                Call<ResponseBody> callSync = pubApiService.CountSmsTask(token);
                retrofit2.Response<ResponseBody> response = callSync.execute();
                CatchError(response);
                if (response.isSuccessful()) {
                    return Long.parseLong(response.body().string());
                }
            } catch (UnknownHostException unEx) {
                ToastConnectException();
            } catch (ConnectException e) {
                ToastConnectException();
                throw e;
            } catch (Exception e) {
                AppUtils.logException(e);
            }
        }

        return -1;
    }

    /**
     * On HTTP 401, shows the re-login message on the UI thread and calls
     * AuthActivity.HiddenLogout; other codes pass through untouched. Any exception in this
     * handling is dropped, so the caller still goes on to read the response.
     */
    void CatchError(retrofit2.Response response) {
        try {
            if (response.code() == 401) {
                MainThread.runOnUI(() -> Toast.makeText(context, R.string.msg_error_relogin_require, Toast.LENGTH_LONG).show());
                AuthActivity.HiddenLogout(context);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Posts the no-connection toast through MainThread.runOnUI, because these requests run off the
     * main thread and a Toast needs a thread with a Looper.
     */
    void ToastConnectException() {
        try {
            MainThread.runOnUI(() -> Toast.makeText(context, R.string.msg_error_no_connection, Toast.LENGTH_LONG).show());
        } catch (Exception ex) {
        }
    }
}
