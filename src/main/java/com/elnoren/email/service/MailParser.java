package com.elnoren.email.service;

import com.elnoren.email.bean.Attachment;
import com.elnoren.email.bean.Email;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

import javax.mail.Address;
import javax.mail.Flags;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeUtility;

/**
 * A message fetched from the server, read while its folder is open into what an Email row and its
 * attachments need. Attachment streams are kept in memory.
 */
public class MailParser {

    private final Email email = new Email();

    public MailParser(Message message, long uid) throws MessagingException {
        email.setMsgUID(String.valueOf(uid));
        email.setMessageNum(message.getMessageNumber());
        email.setSubject(message.getSubject());
        email.setFrom(addresses(message.getFrom()));
        email.setTo(addresses(message.getRecipients(Message.RecipientType.TO)));
        email.setCc(addresses(message.getRecipients(Message.RecipientType.CC)));
        email.setBcc(addresses(message.getRecipients(Message.RecipientType.BCC)));
        Date date = message.getSentDate() != null ? message.getSentDate() : message.getReceivedDate();
        email.setDate(date == null ? 0 : date.getTime());
        email.setRead(message.isSet(Flags.Flag.SEEN));
        email.setStar(message.isSet(Flags.Flag.FLAGGED));
        email.setReplysign(message.isSet(Flags.Flag.ANSWERED));
        String[] ids = message.getHeader("Message-ID");
        email.setMessageId(ids == null ? null : ids[0]);
        try {
            parse(message);
        } catch (IOException e) {
            throw new MessagingException("cannot read message " + uid, e);
        }
        if (email.getBody() == null) {
            email.setBody(email.getTextBody());
        }
        email.setHasAttach(!email.getAttachmentList().isEmpty());
    }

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
            attachment.setCid(contentId != null && !attached);
            attachment.setInputStream(new ByteArrayInputStream(read(part.getInputStream())));
            email.getAttachmentList().add(attachment);
        } else if (part.isMimeType("text/html")) {
            email.setBody(String.valueOf(part.getContent()));
            email.setHtml(true);
        } else if (part.isMimeType("text/plain") && email.getTextBody() == null) {
            email.setTextBody(String.valueOf(part.getContent()));
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    private static String addresses(Address[] addresses) {
        if (addresses == null) {
            return null;
        }
        StringBuilder text = new StringBuilder();
        for (Address address : addresses) {
            text.append(text.length() > 0 ? ", " : "").append(address.toString());
        }
        return text.toString();
    }

    public Email getEmail() {
        return email;
    }
}
