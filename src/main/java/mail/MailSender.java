package mail;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.Properties;

import jakarta.mail.Message;
import jakarta.mail.MessagingException;
import jakarta.mail.Session;
import jakarta.mail.Transport;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeBodyPart;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;

import logging.Logger;

/**
 * Sends feedback mail over SMTP: the subject, the body, one recipient and the given files as
 * attachments. The mail host is the setting "pelrelio.mail" ("host:port").
 */
public final class MailSender {
    /** The setting naming the mail host, e.g. "127.0.0.1:2525". */
    static final String MAIL_PROPERTY = "pelrelio.mail";

    private MailSender() {
    }

    /**
     * Sends the message and waits for it to go; call it off the main thread. Missing attachment
     * files are left out. Returns false when no mail host is set or the message cannot be sent.
     */
    public static boolean send(Context context, String subject, String body, String to, String[] attachments) {
        String host = System.getProperty(MAIL_PROPERTY);
        if (host == null || host.indexOf(':') < 0) {
            Logger.info("[MailSender]send: no mail host.");
            return false;
        }
        Properties props = new Properties();
        props.put("mail.smtp.host", host.substring(0, host.lastIndexOf(':')));
        props.put("mail.smtp.port", host.substring(host.lastIndexOf(':') + 1));
        props.put("mail.smtp.connectiontimeout", "65000");
        props.put("mail.smtp.timeout", "65000");
        props.put("mail.smtp.writetimeout", "65000");
        try {
            MimeMessage message = new MimeMessage(Session.getInstance(props));
            // The feedback mailbox sends to itself.
            message.setFrom(new InternetAddress(to));
            message.setRecipient(Message.RecipientType.TO, new InternetAddress(to));
            message.setSubject(subject, "UTF-8");
            MimeMultipart parts = new MimeMultipart();
            MimeBodyPart text = new MimeBodyPart();
            text.setText(body, "UTF-8");
            parts.addBodyPart(text);
            if (attachments != null) {
                for (String path : attachments) {
                    if (path == null || !new File(path).isFile()) {
                        continue;
                    }
                    MimeBodyPart file = new MimeBodyPart();
                    file.attachFile(new File(path));
                    parts.addBodyPart(file);
                }
            }
            message.setContent(parts);
            Transport.send(message);
            return true;
        } catch (MessagingException | IOException e) {
            Logger.info("[MailSender]send: failed, e=[" + e + "].");
            return false;
        }
    }
}
