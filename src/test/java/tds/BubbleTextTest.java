/*
 * Tests BubbleText by painting a chat panel into an offscreen image and measuring where each
 * bubble's colour lands. The chat helper builds a vertical box panel 600 px high and of the given
 * width. There is no window, so distribuir lays the containers out recursively. pintar alternates
 * layout and painting so the bubbles can settle their sizes, and caja returns the bounding box of
 * one colour. Assertions compare these boxes with the panel width and with the line height of a
 * default text area.
 */
package tds;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JTextArea;

import org.junit.jupiter.api.Test;

class BubbleTextTest
{
	/**
	 * Long enough to wrap into more than three lines at both 280 and 210 px of width, which the
	 * wrap and resize tests rely on.
	 */
	static final String LARGO = "Un texto bastante largo que no cabe en una sola línea del chat y tiene que partirse en varias; "
		+ "cuanto más estrecho es el chat, más líneas ocupa el globo";

	static JPanel chat(int ancho)
	{
		JPanel chat = new JPanel();
		chat.setLayout(new BoxLayout(chat, BoxLayout.Y_AXIS));
		chat.setSize(ancho, 600);
		return chat;
	}

	/** Lays the containers out as a window's validate would; without a peer, validate() does nothing. */
	static void distribuir(Container c)
	{
		// Invalidating first makes doLayout size the children afresh; each child is laid out only
		// after its parent has given it a size.
		c.invalidate();
		c.doLayout();
		for (Component hijo : c.getComponents())
			if (hijo instanceof Container) distribuir((Container) hijo);
	}

	/** Lays out and paints the chat a few times, as a window does: the bubbles re-fix their sizes while they paint. */
	static BufferedImage pintar(JPanel chat)
	{
		BufferedImage imagen = null;
		for (int i = 0; i < 9; i++)
		{
			// Layout runs on passes 0, 3 and 6, and each is followed by three paints; only the
			// image from the last pass is returned.
			if (i % 3 == 0) distribuir(chat);
			imagen = new BufferedImage(chat.getWidth(), chat.getHeight(), BufferedImage.TYPE_INT_RGB);
			Graphics2D g = imagen.createGraphics();
			chat.paint(g);
			g.dispose();
		}
		return imagen;
	}

	/** The box around every pixel of the given colour: the bubble with its tail. */
	static Rectangle caja(BufferedImage imagen, Color color)
	{
		Rectangle caja = null;
		for (int y = 0; y < imagen.getHeight(); y++)
			for (int x = 0; x < imagen.getWidth(); x++)
				if (imagen.getRGB(x, y) == color.getRGB())
				{
					Rectangle punto = new Rectangle(x, y, 1, 1);
					if (caja == null) caja = punto; else caja.add(punto);
				}
		// Returns null when the colour never appears, which the emoji test checks for.
		return caja;
	}

	static int alturaLinea()
	{
		JTextArea area = new JTextArea();
		// One line of the default text area font, used as the unit for expected bubble heights.
		return area.getFontMetrics(area.getFont()).getHeight();
	}

	@Test
	void enviadoALaDerechaYRecibidoALaIzquierda()
	{
		JPanel chat = chat(400);
		chat.add(new BubbleText(chat, "Hola", Color.GREEN, "Ana", BubbleText.SENT));
		chat.add(new BubbleText(chat, "Buenas", Color.CYAN, "Luis", BubbleText.RECEIVED));
		BufferedImage imagen = pintar(chat);
		Rectangle enviado = caja(imagen, Color.GREEN);
		Rectangle recibido = caja(imagen, Color.CYAN);
		// In a 400 px chat, a sent bubble must end within 5 px of the right edge and a received
		// one must start within 5 px of the left.
		assertTrue(enviado.x > 300 && enviado.x + enviado.width >= 395, "enviado: " + enviado);
		assertTrue(recibido.x < 5 && recibido.x + recibido.width < 100, "recibido: " + recibido);
		assertTrue(recibido.y > enviado.y + enviado.height, "the second bubble goes below the first");
	}

	@Test
	void textoCortoEnUnaLineaYLargoPartidoAlHuecoLibre()
	{
		JPanel chat = chat(400);
		chat.add(new BubbleText(chat, "Hola", Color.GREEN, "Ana", BubbleText.SENT));
		chat.add(new BubbleText(chat, LARGO, Color.CYAN, "Luis", BubbleText.RECEIVED));
		BufferedImage imagen = pintar(chat);
		int linea = alturaLinea();
		Rectangle corto = caja(imagen, Color.GREEN);
		Rectangle largo = caja(imagen, Color.CYAN);
		// tail, one line of text and the 10 px border above and below it
		assertTrue(corto.height <= 2 * linea + 20, "corto: " + corto);
		// 280 is 70% of the 400 px chat. The wrapped bubble must be within 20 px of that width and
		// taller than three lines plus the borders.
		assertTrue(largo.width <= 280 + 20, "largo: " + largo);
		assertTrue(largo.width > 280 - 20, "largo: " + largo);
		assertTrue(largo.height > 3 * linea + 20, "largo: " + largo);
	}

	@Test
	void fuenteMayorDaGloboMayor()
	{
		JPanel chat = chat(400);
		chat.add(new BubbleText(chat, "Hola", Color.GREEN, "Ana", BubbleText.SENT));
		chat.add(new BubbleText(chat, "Hola", Color.CYAN, "Ana", BubbleText.SENT, 24f));
		BufferedImage imagen = pintar(chat);
		Rectangle normal = caja(imagen, Color.GREEN);
		Rectangle grande = caja(imagen, Color.CYAN);
		assertTrue(grande.width > normal.width && grande.height > normal.height, normal + " " + grande);
	}

	@Test
	void alCambiarElChatElGloboSeReajusta()
	{
		JPanel chat = chat(400);
		chat.add(new BubbleText(chat, LARGO, Color.CYAN, "Luis", BubbleText.RECEIVED));
		Rectangle antes = caja(pintar(chat), Color.CYAN);
		// Narrowing the chat to 300 px should bring the bubble to about 210 px, which is 70% of
		// 300, and wrap the text into more lines.
		chat.setSize(300, 600);
		Rectangle despues = caja(pintar(chat), Color.CYAN);
		assertTrue(despues.width <= 210 + 20 && despues.width > 210 - 20, "despues: " + despues);
		assertTrue(despues.height > antes.height, antes + " " + despues);
	}

	@Test
	void globoDeEmojiMuestraElIconoEscaladoYFueraDeRangoUsaElCero()
	{
		JPanel chat = chat(400);
		chat.add(new BubbleText(chat, 3, Color.BLUE, "Ana", BubbleText.SENT, 12f));
		chat.add(new BubbleText(chat, -1, Color.CYAN, "Luis", BubbleText.RECEIVED, 12f));
		// Indexes -1 and MAXICONO + 1 are outside the valid range, yet these bubbles must still
		// show a square icon.
		chat.add(new BubbleText(chat, BubbleText.MAXICONO + 1, Color.MAGENTA, "Ana", BubbleText.SENT, 12f));
		BufferedImage imagen = pintar(chat);
		for (Color color : new Color[] {Color.BLUE, Color.CYAN, Color.MAGENTA})
		{
			Rectangle globo = caja(imagen, color);
			// the blank placeholder emoji is the only white in the chat
			Rectangle icono = caja(imagen.getSubimage(globo.x, globo.y, globo.width, globo.height), Color.WHITE);
			assertTrue(icono != null && icono.width < 64 && icono.width == icono.height, color + ": " + icono);
		}
	}

	@Test
	void getEmojiDaUnIconoDe45()
	{
		for (int i : new int[] {7, -1, BubbleText.MAXICONO + 1})
		{
			ImageIcon emoji = BubbleText.getEmoji(i);
			// Every index, in range or not, must give a 45 by 45 icon.
			assertEquals(45, emoji.getIconWidth());
			assertEquals(45, emoji.getIconHeight());
		}
	}

	@Test
	void noZoomYVersion()
	{
		BubbleText.noZoom();
		assertEquals("1.0", System.getProperty("sun.java2d.uiScale"));
		// The check uses contains rather than equals, so the version string may carry text around
		// the number.
		assertTrue(BubbleText.getVersion().contains("1.1"), BubbleText.getVersion());
	}
}
