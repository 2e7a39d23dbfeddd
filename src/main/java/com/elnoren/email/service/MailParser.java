/*
 * Turns one javax.mail message into an Email bean. The constructor copies the envelope, flags and
 * Message-ID, then walks the MIME tree with parse. parse sorts each leaf into an attachment, the
 * HTML body or the plain-text body. It must run while the message's folder is open, since content
 * is read from the server during parsing. Attachment bytes are buffered in memory so they stay
 * readable after the folder closes.
 */
package com.elnoren.email.service;

import com.elnoren.email.bean.Attachment;
import com.elnoren.email.bean.Email;

import java.io.IOException;
import java.util.Date;

import javax.mail.Flags;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeUtility;
import javax.mail.util.ByteArrayDataSource;

/**
 * A message fetched from the server, read while its folder is open into what an Email row and its
 * attachments need. Attachment streams are kept in memory.
 */
public class MailParser {

    /**
     * Filled entirely in the constructor; getEmail returns this same instance.
     */
    private final Email email = new Email();

    public MailParser(Message message, long uid) throws MessagingException {
        email.setMsgUID(String.valueOf(uid));
        email.setMessageNum(message.getMessageNumber());
        email.setSubject(message.getSubject());
        email.setFrom(InternetAddress.toString(message.getFrom()));
        email.setTo(InternetAddress.toString(message.getRecipients(Message.RecipientType.TO)));
        email.setCc(InternetAddress.toString(message.getRecipients(Message.RecipientType.CC)));
        email.setBcc(InternetAddress.toString(message.getRecipients(Message.RecipientType.BCC)));
        // The sent date is preferred; a message with neither date gets 0 rather than null.
        Date date = message.getSentDate() != null ? message.getSentDate() : message.getReceivedDate();
        email.setDate(date == null ? 0 : date.getTime());
        email.setRead(message.isSet(Flags.Flag.SEEN));
        email.setStar(message.isSet(Flags.Flag.FLAGGED));
        email.setReplysign(message.isSet(Flags.Flag.ANSWERED));
        String[] ids = message.getHeader("Message-ID");
        // Only the first Message-ID header is kept; a message without one stores null.
        email.setMessageId(ids == null ? null : ids[0]);
        // IOException from reading content is rethrown as a MessagingException carrying the UID,
        // so callers handle one exception type.
        try {
            parse(message);
        } catch (IOException e) {
            throw new MessagingException("cannot read message " + uid, e);
        }
        // A message with no HTML part uses its plain text as the body; with neither, the body
        // stays null.
        if (email.getBody() == null) {
            email.setBody(email.getTextBody());
        }
        email.setHasAttach(!email.getAttachmentList().isEmpty());
    }

    /**
     * A recursive, depth-first walk in part order. For multipart/alternative holding text and then
     * HTML, the text fills textBody and the HTML becomes the body.
     */
    private void parse(Part part) throws MessagingException, IOException {
        String contentId = part instanceof MimeBodyPart ? ((MimeBodyPart) part).getContentID() : null;
        boolean attached = Part.ATTACHMENT.equalsIgnoreCase(part.getDisposition());
        if (part.isMimeType("multipart/*")) {
            Multipart multipart = (Multipart) part.getContent();
            for (int i = 0; i < multipart.getCount(); i++) {
                parse(multipart.getBodyPart(i));
            }
        } else if (attached || part.getFileName() != null || contentId != null) {
            Attachment attachment = new Attachment();
            attachment.setFileName(part.getFileName() == null ? null : MimeUtility.decodeText(part.getFileName()));
            // A part with an explicit attachment disposition is never marked as cid, even when it
            // has a Content-ID.
            attachment.setCid(contentId != null && !attached);
            // ByteArrayDataSource reads the whole part now, so the stream does not depend on the
            // open folder.
            attachment.setInputStream(new ByteArrayDataSource(part.getInputStream(), part.getContentType()).getInputStream());
            email.getAttachmentList().add(attachment);
        } else if (part.isMimeType("text/html")) {
            email.setBody(String.valueOf(part.getContent()));
            email.setHtml(true);
        } else if (part.isMimeType("text/plain") && email.getTextBody() == null) {
            email.setTextBody(String.valueOf(part.getContent()));
        }
    }

    public Email getEmail() {
        return email;
    }
}
