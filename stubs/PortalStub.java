/*
 * Stand-in for the portal server (not the real one): answers POST /portal/downloadpic.do as
 * GameMIDlet.loadAvatarImage asks it. It reads usrId, userId, level, run count, run time and the
 * 24 hourly counts, assigns a new id when usrId is "000000" and keeps it otherwise, and answers
 * the id, the length and the bytes of a PNG it draws. Plain JDK; start: java stubs/PortalStub.java 8080
 */
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

/**
 * Serves one localhost HTTP endpoint that reads two UTF strings and 27 ints, then replies with an
 * id, a length and one fixed 100×60 PNG drawn at startup; new ids come from an atomic counter
 * starting at 100001.
 */
public class PortalStub {
	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		AtomicInteger nextId = new AtomicInteger(100001);
		BufferedImage image = new BufferedImage(100, 60, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(200, 120, 40));
		g.fillRect(0, 0, 100, 60);
		g.dispose();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		byte[] picture = png.toByteArray();

		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/portal/downloadpic.do", exchange -> {
			DataInputStream in = new DataInputStream(exchange.getRequestBody());
			String usrId = in.readUTF();
			String userId = in.readUTF();
			int level = in.readInt();
			int runCount = in.readInt();
			int runTime = in.readInt();
			StringBuilder hours = new StringBuilder();
			for (int i = 0; i < 24; i++)
				hours.append(i == 0 ? "" : ",").append(in.readInt());
			String id = usrId.equals("000000") ? String.valueOf(nextId.getAndIncrement()) : usrId;
			System.out.println("request usrId=" + usrId + " userId=" + userId + " level=" + level + " runCount="
					+ runCount + " runTime=" + runTime + " hours=" + hours + " -> " + id);
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(body);
			out.writeUTF(id);
			out.writeInt(picture.length);
			out.write(picture);
			exchange.getResponseHeaders().set("Content-Type", "application/binary");
			exchange.sendResponseHeaders(200, body.size());
			exchange.getResponseBody().write(body.toByteArray());
			exchange.close();
		});
		server.start();
		System.out.println("portal stand-in listening on " + port);
	}
}
