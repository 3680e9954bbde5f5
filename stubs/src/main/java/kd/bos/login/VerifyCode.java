// Stand-in for the platform's picture verification code: a random text drawn on a noisy image.
package kd.bos.login;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.security.SecureRandom;
import java.util.Random;

public class VerifyCode {

    /** Letters and digits without the look-alikes 0/O, 1/I/l. */
    private static final String CHARS = "23456789ABCDEFGHJKLMNPQRSTUVWXYZabcdefghjkmnpqrstuvwxyz";
    private static final int WIDTH = 100;
    private static final int HEIGHT = 36;

    private final Random random = new SecureRandom();
    private final String text;
    private final BufferedImage image;

    /** Draws a new 4-character code; the image is RGB so it can be written as JPEG. */
    public VerifyCode() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            sb.append(CHARS.charAt(random.nextInt(CHARS.length())));
        }
        text = sb.toString();
        image = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(240, 240, 240));
        g.fillRect(0, 0, WIDTH, HEIGHT);
        for (int i = 0; i < 120; i++) {
            image.setRGB(random.nextInt(WIDTH), random.nextInt(HEIGHT), randomColor().getRGB());
        }
        g.setStroke(new BasicStroke(1.5f));
        for (int i = 0; i < 5; i++) {
            g.setColor(randomColor());
            g.drawLine(random.nextInt(WIDTH), random.nextInt(HEIGHT), random.nextInt(WIDTH), random.nextInt(HEIGHT));
        }
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 24));
        for (int i = 0; i < text.length(); i++) {
            g.setColor(randomColor().darker());
            g.drawString(String.valueOf(text.charAt(i)), 8 + i * 22, 26 + random.nextInt(6) - 3);
        }
        g.dispose();
    }

    public BufferedImage getImage() {
        return image;
    }

    public String getText() {
        return text;
    }

    private Color randomColor() {
        return new Color(random.nextInt(200), random.nextInt(200), random.nextInt(200));
    }
}
