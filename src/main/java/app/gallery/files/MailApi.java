/*
 * Retrofit interface for one form-encoded POST sending an email address, title and content, with
 * the response converted to AppFlags.
 */
package app.gallery.files;

import com.jalrito.utilscommon.helper.AppFlags;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface MailApi {

    @FormUrlEncoded
    @POST(value = "kts/send_mail")
    Call<AppFlags> sendMail(@Field("email") String email,
                             @Field("title") String title,
                             @Field("content") String content);
}
