/*
 * Declares the Retrofit HTTP endpoints for startup and status, user registration and phone
 * certification, chat, questions and answers, shop and premium features. Each method only builds a
 * Call, which the caller must execute or enqueue, and paths are relative to the Retrofit base URL.
 * Every method takes a @HeaderMap whose entries become request headers. @Body objects are
 * serialized by the configured converter. Responses are parsed into typed classes, kept raw as a
 * ResponseBody for chat/connect, or discarded where the type is Void.
 */
package com.fenlelio.core.Service;

import com.fenlelio.core.Service.Request.Chat.CConnectRequest;
import com.fenlelio.core.Service.Request.Confirm.CConfirmDistanceRequest;
import com.fenlelio.core.Service.Request.Inquiry.CQuestionRequest;
import com.fenlelio.core.Service.Request.Login.CCertificationRequest;
import com.fenlelio.core.Service.Request.Login.CCheckPhoneNumberRequest;
import com.fenlelio.core.Service.Request.Login.CRegisterUserRequest;
import com.fenlelio.core.Service.Request.Shop.CShopPointsRequest;
import com.fenlelio.core.Service.Request.Shop.CShopTimeTokenRequest;
import com.fenlelio.core.Service.Response.Certification.CCertificationResponse;
import com.fenlelio.core.Service.Response.Inquiry.CAnswersResponse;
import com.fenlelio.core.Service.Response.Login.CRegisterUserResponse;
import com.fenlelio.core.Service.Response.Premium.CServiceAvailabilityResponse;
import com.fenlelio.core.Service.Response.Premium.CServiceConfigResponse;
import com.fenlelio.core.Service.Response.Shop.CConfirmDistanceResponse;
import com.fenlelio.core.Service.Response.Shop.CShopPointsResponse;
import com.fenlelio.core.Service.Response.Shop.CShopTimeTokenResponse;
import com.fenlelio.core.Service.Response.Start.CStartCheckResponse;
import com.fenlelio.core.Service.Response.Start.CStartResponse;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

public interface IChatService
{
	// Extend Service
	@GET ("startup")
	Call<CStartResponse> startApp(@HeaderMap Map<String, String> pMap);

	/**
	 * A GET with no body; the status result is parsed into CStartCheckResponse.
	 */
	@GET ("statuscheck")
	Call<CStartCheckResponse> checkStatus(@HeaderMap Map<String, String> pMap);

	/**
	 * The request object is serialized as the POST body by the Retrofit converter.
	 */
	@POST("user/register")
	Call<CRegisterUserResponse> createUser(@Body CRegisterUserRequest pRequest, @HeaderMap Map<String, String> pMap);

	/**
	 * Shares CCertificationResponse with certification, so both calls are parsed into the same
	 * type.
	 */
	@POST("user/checkPhoneNumber")
	Call<CCertificationResponse> checkPhoneNumber(@Body CCheckPhoneNumberRequest pRequest, @HeaderMap Map<String, String> pMap);

	@POST("user/certification")
	Call<CCertificationResponse> certification(@Body CCertificationRequest pRequest, @HeaderMap Map<String, String> pMap);

	// Chat Service
	@POST("chat/connect")
	Call<ResponseBody> connectRequest(@Body CConnectRequest pRequest, @HeaderMap Map<String, String> pMap);

	/**
	 * A POST with no body; Call<Void> discards the response body, so only the HTTP status matters.
	 */
	@POST("chat/cancel")
    Call<Void> disconnect(@HeaderMap Map<String, String> pMap);

	/**
	 * Success is judged only by the HTTP status, since the response body is discarded.
	 */
	@POST("qna/question")
	Call<Void> postQuestion(@Body CQuestionRequest pRequest, @HeaderMap Map<String, String> pMap);

	/**
	 * The headers are the only input, and the answers come back parsed into CAnswersResponse.
	 */
	@GET("qna/answers")
	Call<CAnswersResponse> getAnswers(@HeaderMap Map<String, String> pMap);

	/**
	 * Each shop call posts its own request type as the body and gets a matching typed response.
	 */
	@POST("shop/timetoken")
	Call<CShopTimeTokenResponse> shopTimeToken(@Body CShopTimeTokenRequest pRequest, @HeaderMap Map<String, String> pMap);

	@POST("shop/confirmdistance")
	Call<CConfirmDistanceResponse> confirmDistance(@Body CConfirmDistanceRequest pRequest, @HeaderMap Map<String, String> pMap);

	@POST("shop/points")
	Call<CShopPointsResponse> shopPoints(@Body CShopPointsRequest pRequest, @HeaderMap Map<String, String> pMap);

	//Premium Service
	@GET("premium/availability")
	Call<CServiceAvailabilityResponse> getPremiumAvailability(@HeaderMap Map<String, String> pMap);

	/**
	 * Like premium/availability, a GET whose only input is the header map.
	 */
	@GET("premium/config")
	Call<CServiceConfigResponse> getPremiumConfig(@HeaderMap Map<String, String> pMap);
}
