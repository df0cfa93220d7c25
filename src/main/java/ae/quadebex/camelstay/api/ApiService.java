/*
 * Declares the booking server's Retrofit endpoints, each returning a Call around an Envelope whose
 * data type depends on the endpoint. Paths are relative and resolve against BASE_URL or the
 * override ApiClient reads, which ends in a slash as Retrofit requires. GET endpoints send their
 * arguments as query parameters, and POST endpoints are form-encoded, so each argument becomes a
 * name=value field in the body. Nothing is sent until the caller enqueues or executes the returned
 * Call.
 */
package ae.quadebex.camelstay.api;

import ae.quadebex.camelstay.models.BookingResponse;
import ae.quadebex.camelstay.models.Bookings;
import ae.quadebex.camelstay.models.Config;
import ae.quadebex.camelstay.models.SearchResult;
import ae.quadebex.camelstay.models.User;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface ApiService {

    /**
     * Used by ApiClient only when the camelstay.api.url system property is unset.
     */
    public static final String BASE_URL = "https://api.example/uzbaapi/api/uzba/";

    @GET("getConfig")
    @Headers({"Content-Type: application/json"})
    public Call<Envelope<Config>> getConfig();

    /**
     * Both bounds go out exactly as the caller formats them, URL-encoded by Retrofit, so a space
     * becomes %20.
     */
    @GET("searchUzbaForBooking")
    @Headers({"Content-Type: application/json"})
    public Call<Envelope<SearchResult>> searchUzba(@Query("periodFrom") String periodFrom, @Query("periodTo") String periodTo);

    /**
     * The request carries no user argument; the only identification it sends is the token header,
     * which RequestInterceptor adds only when a token is stored.
     */
    @GET("getBookingListByUser")
    @Headers({"Content-Type: application/json"})
    public Call<Envelope<Bookings>> getBookingList();

    /**
     * As with getBookingList, whose profile is returned rests only on the token header added by
     * RequestInterceptor.
     */
    @GET("getUserProfile")
    @Headers({"Content-Type: application/json"})
    public Call<Envelope<User>> getUserProfile();

    @FormUrlEncoded
    @POST("createNewBooking")
    @Headers({"Content-Type: application/x-www-form-urlencoded"})
    public Call<Envelope<BookingResponse>> createNewBooking(@Field("userId") int userId,
                                                            @Field("dateFrom") String dateFrom,
                                                            @Field("dateTo") String dateTo,
                                                            @Field("regularFees") float regularFees,
                                                            @Field("totalFees") float totalFees,
                                                            @Field("taxAmount") float taxAmount,
                                                            @Field("gstPercentage") int gstPercentage,
                                                            @Field("totalPeople") int totalPeople,
                                                            @Field("totalCamels") int totalCamels);

    /**
     * The mobile number and both passwords travel as form fields in the POST body, not in the URL.
     */
    @FormUrlEncoded
    @POST("changePassword")
    @Headers({"Content-Type: application/x-www-form-urlencoded"})
    public Call<Envelope<String>> changePassword(@Field("mobileNumber") String mobileNumber,
                                                 @Field("password") String password,
                                                 @Field("newPassword") String newPassword);

    @GET("resendOTP")
    @Headers({"Content-Type: application/json"})
    public Call<Envelope<String>> resendOTP(@Query("mobileNumber") String mobileNumber,
                                            @Query("checkIsUserExist") boolean checkIsUserExist);

    @FormUrlEncoded
    @POST("confirmUserCreation")
    @Headers({"Content-Type: application/x-www-form-urlencoded"})
    public Call<Envelope<String>> confirmUserCreation(@Field("userId") String userId);

    @FormUrlEncoded
    @POST("updateProfile")
    @Headers({"Content-Type: application/x-www-form-urlencoded"})
    public Call<Envelope<String>> updateProfile(@Field("fullName") String fullName,
                                                @Field("email") String email);

    @FormUrlEncoded
    @POST("resetPassowrd")
    @Headers({"Content-Type: application/x-www-form-urlencoded"})
    public Call<Envelope<String>> resetPassowrd(@Field("mobileNumber") String mobileNumber,
                                                @Field("password") String password);

    @FormUrlEncoded
    @POST("createUser")
    @Headers({"Content-Type: application/x-www-form-urlencoded"})
    public Call<Envelope<Integer>> createUser(@Field("fullName") String fullName,
                                              @Field("email") String email,
                                              @Field("mobileNumber") String mobileNumber,
                                              @Field("password") String password);

    @FormUrlEncoded
    @POST("validateUser")
    @Headers({"Content-Type: application/x-www-form-urlencoded"})
    public Call<Envelope<User>> validateUser(@Field("mobileNumber") String mobileNumber,
                                             @Field("password") String password,
                                             @Field("deviceMACId") String deviceMACId,
                                             @Field("gcmId") String gcmId);

    @FormUrlEncoded
    @POST("logoutUser")
    @Headers({"Content-Type: application/x-www-form-urlencoded"})
    public Call<Envelope<String>> logoutUser(@Field("deviceMACId") String deviceMACId,
                                             @Field("gcmId") String gcmId);

}
