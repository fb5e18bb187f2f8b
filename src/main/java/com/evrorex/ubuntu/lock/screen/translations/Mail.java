package com.evrorex.ubuntu.lock.screen.translations;

import java.util.Date;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Authenticator;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * Sends one message with its attachments over SMTP with the given login. The server is taken
 * from JavaMail's mail.smtp.host and mail.smtp.port system properties, Gmail's by default.
 */
public class Mail extends Authenticator {
	private final String user;
	private final String password;
	private String[] to;
	private String from = "";
	private String subject = "";
	private String body = "";
	private final Multipart multipart = new MimeMultipart();

	public Mail(String user, String password) {
		this.user = user;
		this.password = password;
	}

	public void setTo(String[] to) {
		this.to = to;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public void addAttachment(String path) throws MessagingException {
		MimeBodyPart part = new MimeBodyPart();
		part.setDataHandler(new DataHandler(new FileDataSource(path)));
		part.setFileName(new java.io.File(path).getName());
		multipart.addBodyPart(part);
	}

	/**
	 * Returns true once the server took the message, false when it could not be sent.
	 */
	public boolean send() {
		Properties props = new Properties();
		props.put("mail.smtp.host", System.getProperty("mail.smtp.host", "smtp.gmail.com"));
		props.put("mail.smtp.port", System.getProperty("mail.smtp.port", "587"));
		props.put("mail.smtp.auth", "true");
		props.put("mail.smtp.starttls.enable", "true");
		props.put("mail.smtp.connectiontimeout", "10000");
		props.put("mail.smtp.timeout", "10000");
		try {
			MimeMessage msg = new MimeMessage(Session.getInstance(props, this));
			msg.setFrom(new InternetAddress(from));
			InternetAddress[] addresses = new InternetAddress[to.length];
			for (int k = 0; k < to.length; k++)
				addresses[k] = new InternetAddress(to[k]);
			msg.setRecipients(MimeMessage.RecipientType.TO, addresses);
			msg.setSubject(subject);
			msg.setSentDate(new Date());
			MimeBodyPart text = new MimeBodyPart();
			text.setText(body);
			multipart.addBodyPart(text, 0);
			msg.setContent(multipart);
			Transport.send(msg);
			return true;
		} catch (MessagingException e) {
			return false;
		}
	}

	@Override
	public PasswordAuthentication getPasswordAuthentication() {
		return new PasswordAuthentication(user, password);
	}
}
