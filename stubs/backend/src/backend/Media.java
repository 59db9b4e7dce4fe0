package backend;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.imageio.ImageIO;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

/**
 * Images and audio made at request time, so the seed can name any picture or preview: the
 * colour of a PNG and the pitch of a WAV tone are derived from the name.
 */
final class Media {

	private static final int IMAGE_SIZE = 96;
	private static final int SAMPLE_RATE = 8000;
	private static final int TONE_SECONDS = 3;

	private Media() {
	}

	/** A square PNG of one colour, picked from the name's hash. */
	static byte[] png(String name) throws IOException {
		float hue = (name.hashCode() & 0xffff) / 65536f;
		BufferedImage image = new BufferedImage(IMAGE_SIZE, IMAGE_SIZE, BufferedImage.TYPE_INT_RGB);
		int rgb = Color.HSBtoRGB(hue, 0.55f, 0.85f);
		for (int y = 0; y < IMAGE_SIZE; y++) {
			for (int x = 0; x < IMAGE_SIZE; x++) {
				image.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	/** A mono 16-bit WAV sine tone between 220 and 730 Hz, picked from the name's hash. */
	static byte[] wav(String name) throws IOException {
		double frequency = 220 + (name.hashCode() & 0xff) * 2;
		int frames = SAMPLE_RATE * TONE_SECONDS;
		ByteBuffer pcm = ByteBuffer.allocate(frames * 2).order(ByteOrder.LITTLE_ENDIAN);
		for (int i = 0; i < frames; i++) {
			pcm.putShort((short) (Math.sin(2 * Math.PI * frequency * i / SAMPLE_RATE) * 8000));
		}
		AudioFormat format = new AudioFormat(SAMPLE_RATE, 16, 1, true, false);
		AudioInputStream stream = new AudioInputStream(new ByteArrayInputStream(pcm.array()), format, frames);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		AudioSystem.write(stream, AudioFileFormat.Type.WAVE, out);
		return out.toByteArray();
	}
}
