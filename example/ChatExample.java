/*
 * Builds a Swing chat window with a vertical box panel inside a scroll pane and an emoji label
 * along the bottom edge. The panel holds four BubbleText messages, alternating sent and received:
 * two plain, one with a larger font size and one showing an emoji chosen by index.
 */
import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.BoxLayout;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import tds.BubbleText;

/** A chat window with a few bubbles; widen it and the bubbles re-fit. */
public class ChatExample
{
	public static void main(String[] args)
	{
		// Runs before invokeLater, so it takes effect before any Swing component is created.
		BubbleText.noZoom();
		System.out.println(BubbleText.getVersion());
		SwingUtilities.invokeLater(() ->
		{
			JFrame ventana = new JFrame("Chat");
			JPanel chat = new JPanel();
			chat.setLayout(new BoxLayout(chat, BoxLayout.Y_AXIS));
			ventana.add(new JScrollPane(chat));
			ventana.add(new JLabel(BubbleText.getEmoji(5)), BorderLayout.SOUTH);
			ventana.setSize(400, 500);
			ventana.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
			ventana.setVisible(true);

			// Each bubble is handed the panel it is added to, and bubbles are added after the
			// window is shown, still on the event thread.
			chat.add(new BubbleText(chat, "Hola, ¿qué tal?", Color.GREEN, "Ana", BubbleText.SENT));
			chat.add(new BubbleText(chat, "Muy bien. Este mensaje es lo bastante largo como para no caber en una sola línea del chat.",
					Color.LIGHT_GRAY, "Luis", BubbleText.RECEIVED));
			chat.add(new BubbleText(chat, "¡Con letra grande!", Color.ORANGE, "Ana", BubbleText.SENT, 20f));
			chat.add(new BubbleText(chat, 5, Color.CYAN, "Luis", BubbleText.RECEIVED, 12f));
		});
	}
}
