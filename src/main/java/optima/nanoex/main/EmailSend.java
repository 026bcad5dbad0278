/*
 * Builds a JavaMail session from the stored server, port and security choice, then composes a
 * two-part message, body text first and file second, and passes it to Transport.send, which opens
 * and closes the connection itself. The constructor only stores the five settings, so nothing is
 * contacted before sendMail, and each call builds a fresh session.
 */
package optima.nanoex.main;

import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * Sends one message with one attachment through an SMTP server, logging in with the user and
 * password. Security "SSL" connects over SSL, "TTL" asks for STARTTLS.
 */
public class EmailSend {
	private final String userId, password, server, port, security;

	public EmailSend(String userId, String password, String server, String port, String security) {
		this.userId = userId;
		this.password = password;
		this.server = server;
		this.port = port;
		this.security = security;
	}

	public void sendMail(String subject, String body, String from, String to, String attachmentPath) throws Exception {
		Properties props = new Properties();
		props.put("mail.smtp.host", server);
		props.put("mail.smtp.port", port);
		props.put("mail.smtp.auth", "true");
		// Any value other than "SSL", null included, falls to the STARTTLS branch, so every call
		// sets one of the two TLS properties.
		if ("SSL".equals(security)) {
			props.put("mail.smtp.ssl.enable", "true");
		} else {
			props.put("mail.smtp.starttls.enable", "true");
		}
		// The authenticator returns the stored user and password when the server asks for them,
		// which it will because mail.smtp.auth is set to true.
		Session session = Session.getInstance(props, new Authenticator() {
			@Override
			protected PasswordAuthentication getPasswordAuthentication() {
				return new PasswordAuthentication(userId, password);
			}
		});

		MimeMessage message = new MimeMessage(session);
		message.setFrom(new InternetAddress(from));
		message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(to));
		message.setSubject(subject, "UTF-8");

		MimeBodyPart text = new MimeBodyPart();
		text.setText(body, "UTF-8");
		MimeBodyPart attachment = new MimeBodyPart();
		attachment.attachFile(attachmentPath);
		// The text part is added before the attachment, and EmailTest reads them back by index in
		// that order.
		Multipart multipart = new MimeMultipart();
		multipart.addBodyPart(text);
		multipart.addBodyPart(attachment);
		message.setContent(multipart);

		Transport.send(message);
	}
}
