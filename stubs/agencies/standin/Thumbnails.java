/*
 * Stand-in agency server (see AgencyServer): computed JPEG thumbnails, each one different (colours and text
 * from its URL), large enough for every agency's crop.
 */
package standin;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

final class Thumbnails {
	private static final Map<String, byte[]> cache = new ConcurrentHashMap<>();

	private Thumbnails() {
	}

	/**
	 * Tiles coloured from the key's hash plus its last path segment, cached per key; real agency
	 * servers send the photo's stored thumbnail.
	 */
	static byte[] jpeg(String key) throws IOException {
		byte[] data = cache.get(key);
		if (data == null) {
			int h = key.hashCode();
			BufferedImage image = new BufferedImage(200, 150, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = image.createGraphics();
			for (int i = 0; i < 8; i++) {
				int n = Integer.rotateLeft(h, i * 4) * 31 + i;
				g.setColor(new Color(n & 0xffffff));
				g.fillRect((i % 4) * 50, (i / 4) * 75, 50, 75);
			}
			g.setColor(Color.WHITE);
			g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 14));
			String name = key.substring(key.lastIndexOf('/') + 1);
			g.drawString(name, 10, 80);
			g.dispose();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(image, "jpg", out);
			data = out.toByteArray();
			cache.put(key, data);
		}
		return data;
	}
}
