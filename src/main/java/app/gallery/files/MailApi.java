package app.gallery.files;

import com.jalrito.utilscommon.helper.AppFlags;

import l.y.l_2;

/**
 * Sends email, title and content under those field names to "kts/send_mail".
 */
public interface MailApi {

    @l.y.d_2
    @l_2(value = "kts/send_mail")
    l.b_2<AppFlags> sendMail(@l.y.b_2("email") String email,
                             @l.y.b_2("title") String title,
                             @l.y.b_2("content") String content);
}
