/*
 * Retrofit endpoint that POSTs a LogEventEntity as a JSON body to the save-log path; the caller
 * executes or enqueues the returned Call.
 */
package app.download;

import com.pelrelio.entity.web.LogEventEntity;
import com.pelrelio.entity.web.PwNetDataBase;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface LogApi {


    @Headers({"Content-Type: application/json", "Accept: application/json"})//需要添加头
    @POST("/customer-service/bussiness/es/saveLog")
    Call<PwNetDataBase<Object>> saveLog(@Body LogEventEntity api);

}
