package tds;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.font.FontRenderContext;
import java.awt.font.LineBreakMeasurer;
import java.awt.font.TextAttribute;
import java.awt.geom.Area;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;

/**
 * BubbleText es una extensión de JPanel que permite incluir globitos de texto en un chat
 */
public class BubbleText extends JPanel 
{
	public static final int SENT = 0;
	public static final int RECEIVED = 1;
	public static final int MAXICONO = 24;
	private int enviado = SENT;	// 0 -> es un mensaje enviado; 1 -> es un mensaje recibido
	private PanelInterior interior;
	private JPanel chat;
	private Color color;
	private String name;
	private boolean icono = false;
	private String iconoName = "";
	private ImageIcon iconoImage;
	private float fontSize = 12;
	
	private static double distancia = 0.30; // Fracción de la anchura del chat que el globo deja libre

	private int anchuraAnteriorEx;
	private int alturaAnteriorEx;
	
	/**
	 *
	 * @param c 	JPanel donde aparecerá
	 * @param text 	Texto 
	 * @param col 	Color del globo
	 * @param nombre 	Nombre que aparecerá
	 * @param inout 	SENT o RECEIVED
	 */
	public BubbleText(JPanel c, String text, Color col, String nombre, int inout)
	{
		super();
		name = nombre;
		color = col;
		chat = c;
		enviado = inout;
		setOpaque(false);
		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		interior = new PanelInterior(chat, text, inout);
		// If the chat has not been laid out yet its width is 0, so maxwidth is 0 and the bubble
		// starts at the minimum width until a paint resizes it.
		setFijo(this, chat.getWidth(), interior.getHeight());
		
		// Only SENT puts the glue first and pushes the bubble to the right; any other value lays it
		// out as received.
		if (inout == SENT)
		{
			add(Box.createHorizontalGlue());		
			add(interior);
		}
		else
		{	
			add(interior);
			add(Box.createHorizontalGlue());		
		}	

		chat.revalidate();
		
	
	}

	
	/**
	 *
	 * @param c 	JPanel donde aparecerá
	 * @param text 	Texto 
	 * @param col 	Color del globo
	 * @param nombre 	Nombre que aparecerá
	 * @param inout 	SENT o RECEIVED
	 * @param tamano	Tamaño de la fuente
	 */
	public BubbleText(JPanel c, String text, Color col, String nombre, int inout, float tamano)
	{
		super();
		name = nombre;
		color = col;
		chat = c;
		enviado = inout;
		fontSize = tamano;
		setOpaque(false);
		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		interior = new PanelInterior(chat, text, inout);
		setFijo(this, chat.getWidth(), interior.getHeight());
		
		if (inout == SENT)
		{
			add(Box.createHorizontalGlue());	
			add(interior);
		}
		else
		{	
			add(interior);
			add(Box.createHorizontalGlue());	
		}	
		
		
		chat.revalidate();
	
	}
	
	/**
	 *
	 * @param c 		JPanel donde aparecerá
	 * @param iconoIndex 	Index del icono a utilizar ( 0 a 24)
	 * @param col 		Color del globo
	 * @param nombre 	Nombre que aparecerá
	 * @param inout 	SENT o RECEIVED
	 * @param tamano 	Tamaño de la fuente
	 */
	public BubbleText(JPanel c, int iconoIndex, Color col, String nombre, int inout, float tamano)
	{
		super();
		name = nombre;
		color = col;
		chat = c;
		enviado = inout;
		fontSize = tamano;
		setOpaque(false);

		// icono must be true before PanelInterior is built so that it creates a BurbujaIcono.
		icono = true;
		// Out-of-range indexes fall back to 0; the resource name is the bare index at the
		// classpath root.
		if (iconoIndex < 0 || iconoIndex > MAXICONO ) iconoIndex = 0;
		// importar el icono
		this.iconoName = Integer.toString(iconoIndex);
		this.iconoImage = new ImageIcon(getClass().getResource("/" + iconoName));		

		String text = " ";
		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		interior = new PanelInterior(chat, text, inout);
		setFijo(this, chat.getWidth(), interior.getHeight());
		
		// Only this constructor stores the size; elsewhere these stay 0, so the first paint always
		// re-fixes the size.
		anchuraAnteriorEx = this.getWidth();
		alturaAnteriorEx = this.getHeight();

		if (inout == SENT)
		{
			add(Box.createHorizontalGlue());	
			add(interior);
		}
		else
		{	
			add(interior);
			add(Box.createHorizontalGlue());	
		}	
			
		chat.revalidate();
	
	}
	

	@Override
	public void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		if (chat.getWidth()!= anchuraAnteriorEx || chat.getHeight() != alturaAnteriorEx)
		{	
			setFijo(this, chat.getWidth(), interior.getHeight());
			invalidate();
			anchuraAnteriorEx = this.getWidth();
			alturaAnteriorEx = this.getHeight();
		}
	}

	
	private class PanelInterior extends JPanel
	{
		// Componentes internas del globo
		private JPanel chat;
		private JLabel nombre;
		private JComponent burbuja;
		private int margen = 10;
		private int alturaRabito;
		private int anchuraRabito;
		private int alturaFuente;
		private int anchuraMu;
		private int alturaNombre;
		private int anchuraNombre;
		private int anchuraAnterior;
		private int alturaAnterior;
		
		public PanelInterior(JPanel c, String texto, int inout)
		{		
			super();
			chat = c;
			this.setOpaque(false);
			this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
			// PanelInterior reads the outer fields name, fontSize, icono and enviado, so every
			// constructor must set them before creating it.
			nombre = new JLabel(name);
			nombre.setFont(nombre.getFont().deriveFont(fontSize));
			alturaNombre = nombre.getFontMetrics(nombre.getFont()).getHeight();
			anchuraNombre = getFontMetrics(nombre.getFont()).stringWidth(nombre.getText()) + margen * 2;
			setFijo(nombre, anchuraNombre, alturaNombre);

			//Burbuja
			if (icono) 
				{
				burbuja = new BurbujaIcono(chat);
				}
			else
				burbuja = new Burbuja(chat, texto);

			alturaFuente = burbuja.getFontMetrics(burbuja.getFont()).getHeight();
			anchuraMu = burbuja.getFontMetrics(burbuja.getFont()).stringWidth("mu");
			alturaRabito = alturaFuente;
			// The tail is one font line tall and 1.5 "mu" widths wide.
			anchuraRabito = anchuraMu + anchuraMu / 2; 
			Rabito rabito = new Rabito(anchuraRabito, alturaRabito, anchuraMu, enviado);
			
			if (enviado==SENT)
			{
				burbuja.setAlignmentX(JComponent.RIGHT_ALIGNMENT);
				rabito.setAlignmentX(JComponent.RIGHT_ALIGNMENT);
				nombre.setAlignmentX(JComponent.RIGHT_ALIGNMENT);
				nombre.setHorizontalAlignment(SwingConstants.RIGHT);
			}
			else
			{	
				burbuja.setAlignmentX(JComponent.LEFT_ALIGNMENT);
				rabito.setAlignmentX(JComponent.LEFT_ALIGNMENT);
				nombre.setAlignmentX(JComponent.LEFT_ALIGNMENT);
				nombre.setHorizontalAlignment(SwingConstants.LEFT);
			}

			if (nombre.getWidth() > burbuja.getWidth()) 
			{	
				// Width is the wider of name and bubble plus margen; height stacks bubble, margen,
				// tail and name.
				setFijo(this, nombre.getWidth()+margen, burbuja.getHeight()+margen+alturaRabito+alturaNombre);
			}	
			else
				setFijo(this, burbuja.getWidth() + margen, burbuja.getHeight() + margen + alturaRabito + alturaNombre);
			this.revalidate();
			anchuraAnterior = burbuja.getWidth();
			alturaAnterior = burbuja.getHeight();
			// Added in this order, BoxLayout Y_AXIS puts the name on top, then the tail, then the
			// bubble.
			this.add(nombre);
			this.add(rabito);
			this.add(burbuja);

		}
		
		@Override
		public void update(Graphics g)
		{
			paint(g);
		}

		@Override
		public void paint(Graphics g)
		{
				// Burbuja may change its own size while painting, so this panel re-fixes its size
				// from the current bubble and name sizes before painting its children.
				if (nombre.getWidth() > burbuja.getWidth()) 
				{	
					setFijo(this, nombre.getWidth()+margen, burbuja.getHeight()+margen+alturaRabito+alturaNombre);
					
				}	
				else
		
					setFijo(this, burbuja.getWidth() + margen, burbuja.getHeight() + margen + alturaRabito + alturaNombre);
				invalidate();
			super.paint(g);
		}

	}

	
	// Objeto Rabito -------------------------------------------
	private class Rabito extends JComponent
	{

		private int ancho;
		private int alto;
		private int anchuraMu;
		private int inout;

		public Rabito(int ancho, int alto, int anchuraMu, int inout)
		{
			super();
			this.ancho = ancho;
			this.alto = alto;
			this.anchuraMu = anchuraMu;
			this.inout = inout;
			setFijo(this, ancho, alto);

		}

		@Override
		public void update(Graphics g)
		{
			paint(g);
		}

		@Override
		public void paintComponent(Graphics g)
		{
			Polygon polygon = new Polygon();
			if (inout == SENT)
				{
					// For sent messages the tip sits at the top-right corner and the base runs
					// from ancho - 1.5 mu to ancho - 0.5 mu; with mu = 20 and ancho = 30 that is
					// (30,0), (0,alto+1), (20,alto+1).
					polygon.addPoint(ancho, 0);
					polygon.addPoint(ancho - anchuraMu - anchuraMu / 2, alto + 1);
					polygon.addPoint(ancho - anchuraMu / 2, alto + 1);
				}
			else
				{
					// Mirror image of the sent tail, with the tip at the top-left corner.
					polygon.addPoint(0,  0);
					polygon.addPoint(anchuraMu + anchuraMu / 2, alto + 1);
					polygon.addPoint(anchuraMu / 2,  alto + 1);
				}	
			Graphics2D g2d = (Graphics2D) g;
			g2d.setRenderingHints(new RenderingHints(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON));
			g2d.setColor(color);
			g2d.fillPolygon(polygon);
		}
	}  

		// Objeto Burbuja -------------------------------------------
	private class Burbuja extends JTextArea
	{
		private int radius = 10;
		private int strokeThickness = 3;
		private int padding = strokeThickness / 2;
		int x = padding + strokeThickness;
		private int maxwidth;
		private JPanel chat;
		private String text;
		private int anchuraSinAjuste = 0;
		private int anchoBurbuja = 0;
		private int altoBurbuja = 0;
		private int anchuraMu;

		/**
		* @param c (JPanel) panel de chat
		* @param texto (String) Texto de la burbuja
		*
		*/
		
		public Burbuja(JPanel c, String texto)
		{
	
			super();
			this.text = texto;
			chat = c;
		
			setFont(getFont().deriveFont(fontSize));
			anchuraMu = (int) (getFontMetrics(getFont()).stringWidth("mu")*1.5);

			// The bubble may use at most the chat width minus the fraction distancia, e.g. 400 -
			// (int)(400 * 0.30) = 280 px.
			maxwidth = chat.getWidth() - (int) (chat.getWidth() * distancia);
			
			// el tamaño del global depende del ancho del texto y, si es necesario, del salto de línea (wrap) que tenga que hacerse
			
			anchuraSinAjuste =  getFontMetrics(getFont()).stringWidth(text);
			
			// Calculo el ancho --------------------------
			if (anchuraSinAjuste + radius*2 < maxwidth)
				anchoBurbuja = anchuraSinAjuste + radius * 2; // Una linea basta
			else
				anchoBurbuja = maxwidth;
				
			// Never narrower than 1.5 times the width of "mu", the same width as the tail drawn
			// above it.
			if (anchoBurbuja < anchuraMu) anchoBurbuja = anchuraMu;
				
			// Calculo el alto --------------------------
			altoBurbuja = countLines(this, anchoBurbuja, text) * (getFontMetrics(getFont()).getHeight() + getFontMetrics(getFont()).getLeading());
			
			// The extra radius * 2 in each direction leaves room for the empty border of radius set
			// below.
			setFijo(this, anchoBurbuja + radius * 2, altoBurbuja + radius * 2);

			this.setOpaque(false);
			this.setLineWrap(true);
			this.setWrapStyleWord(true);
			this.setEditable(false);

			this.setBorder(BorderFactory.createEmptyBorder(radius,radius,radius,radius));
			this.setText(text);

		}
		
		@Override
		public void paintComponent(Graphics g)
		{
			Graphics2D g2d = (Graphics2D) g;
			g2d.setColor(color);
			
			// el tamaño del global depende del ancho del texto y, si es necesario, del salto de línea (wrap) que tenga que hacerse
			
			// Calculo el ancho --------------------------
			maxwidth = chat.getWidth() - (int) (chat.getWidth() * distancia);
			
			if (anchuraSinAjuste + radius*2 < maxwidth)
				anchoBurbuja = anchuraSinAjuste + radius * 2; // Una linea basta
			else
				anchoBurbuja = maxwidth;
				
			if (anchoBurbuja < anchuraMu) anchoBurbuja = anchuraMu;
				
			// Calculo el alto --------------------------
			altoBurbuja = countLines(this, anchoBurbuja, text) * (getFontMetrics(getFont()).getHeight() + getFontMetrics(getFont()).getLeading());
			
			setFijo(this, anchoBurbuja + radius * 2, altoBurbuja + radius * 2);
			
			this.invalidate();
			
			// Fill and outline are inset by the stroke width so the 3 px stroke stays inside the
			// component: padding is 1, x is 4, width is getWidth() - 6.
			int width = getWidth()-strokeThickness*2;
			int bottomLineY = getHeight()-strokeThickness;
			g2d.fillRect(x,padding, width, bottomLineY);
			
			g2d.setRenderingHints(new RenderingHints(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON));
			g2d.setStroke(new BasicStroke(strokeThickness));
			RoundRectangle2D.Double rect = new RoundRectangle2D.Double(x,padding, width, bottomLineY, radius,radius);
			Area area = new Area(rect);
			g2d.draw(area);
			// The text area paints after the background, so the text lands on top; it is not
			// opaque, so it does not paint over the fill.
			super.paintComponent(g);
		}
	}	

	
	// Objeto BurbujaIcono -------------------------------------------
	private class BurbujaIcono extends JLabel
	{
		private int radius = 10;
		private int strokeThickness = 3;
		private int padding = strokeThickness / 2;
		private int maxwidth;
		private JPanel chat;
		private String text;
		private int anchuraSinAjuste = 0;
		private int anchoBurbuja = 0;
		private int altoBurbuja = 0;
		private Image iconoEscalado;

		public BurbujaIcono(JPanel c)
		{
	
			super();
			setText(" ");
			chat = c;
		
			setFont(getFont().deriveFont(fontSize));

			maxwidth = chat.getWidth() - (int) (getWidth() * distancia);
			
			// el globo es cuadrado y de dos líneas de alto
			altoBurbuja = 2 * (getFontMetrics(getFont()).getHeight() + getFontMetrics(getFont()).getLeading());
			anchoBurbuja = altoBurbuja;
			
			// escalar la imagen -------------------------------------------------------
			int iancho = iconoImage.getImage().getWidth(null);
			int ialto = iconoImage.getImage().getHeight(null);
			double escala;
			int ladoIcono = anchoBurbuja - 2;
			
			// Scales the longer side down to ladoIcono and keeps the aspect ratio; a 100x50 image
			// with ladoIcono 30 gives escala 3.33 and 30x15.
			if ( iancho > ialto)
				{
					escala = (double) iancho / ladoIcono;
					iancho = ladoIcono;
					ialto = (int) (ialto / escala);
				}
			else
				{
					escala = (double) ialto / ladoIcono;
					ialto = ladoIcono;
					iancho = (int) (iancho / escala);
				}	

			setFijo(this, anchoBurbuja + radius * 8, altoBurbuja + radius * 2);
			// The scaled image grows by radius * 2 on each side, so 30x15 becomes 50x35.
			iconoEscalado = iconoImage.getImage().getScaledInstance(iancho + radius*2, ialto + radius*2, Image.SCALE_DEFAULT);
			setHorizontalAlignment(CENTER);
			setVerticalAlignment(CENTER);
			setIcon(new ImageIcon(iconoEscalado));

		}
		
		@Override
		public void update(Graphics g)
		{
			paint(g);
		}
		
		
		@Override
		public void paint(Graphics g)
		{
			Graphics2D g2d = (Graphics2D) g;
			g2d.setColor(color);
			
			int x = padding + strokeThickness;
			int width = getWidth()-strokeThickness*2;
			int bottomLineY = getHeight()-strokeThickness;
			g2d.fillRect(x,padding, width, bottomLineY);
			
			g2d.setRenderingHints(new RenderingHints(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON));
			g2d.setStroke(new BasicStroke(strokeThickness));
			RoundRectangle2D.Double rect = new RoundRectangle2D.Double(x,padding, width, bottomLineY, radius,radius);
			Area area = new Area(rect);
			g2d.draw(area);
			// The background is drawn first so the icon painted by the label appears on top of it.
			super.paint(g);
		}
	}	
	


	/**
	 * Giving size, minimum, preferred and maximum the same value stops BoxLayout from stretching
	 * or shrinking the component.
	 */
	private void setFijo(JComponent c, int x, int y)
	{
		c.setSize(x, y);
		c.setMinimumSize(new Dimension(x,y));
		c.setPreferredSize(new Dimension(x,y));
		c.setMaximumSize(new Dimension(x,y));
	}	
	
	
	/**
	 * Counts the lines LineBreakMeasurer produces when wrapping texto at width ancho. An empty
	 * texto makes addAttribute throw IllegalArgumentException, so text bubbles need at least one
	 * character.
	 */
	private int countLines(JTextArea textArea, int ancho, String texto)
	{
		AttributedString text = new AttributedString(texto);
		text.addAttribute(TextAttribute.FONT, textArea.getFont());
		FontRenderContext frc = textArea.getFontMetrics(textArea.getFont()).getFontRenderContext();
		AttributedCharacterIterator charIt = text.getIterator();
		LineBreakMeasurer lineMeasurer = new LineBreakMeasurer(charIt, frc);
		float formatWidth = ancho;
		lineMeasurer.setPosition(charIt.getBeginIndex());
		int noLines = 0;
		while (lineMeasurer.getPosition() < charIt.getEndIndex()) 
		{
			lineMeasurer.nextLayout(formatWidth);
			noLines++;
		}
		return noLines;
	}
	
	/**
	 * Devuelve el icono del emoji indicado escalado a 45x45
	 * 
	 * @param i (int) index del emoji entre 0 y MAXICONO
	 * @return el icono
	 */
	
	public static ImageIcon getEmoji(int i)
	{
		BufferedImage icoIma = null;
		if (i<0 || i > MAXICONO) i = 0;
		
		String iconoName = Integer.toString(i);
		
		// An IOException is only printed, not rethrown.
		try {
			icoIma = ImageIO.read(BubbleText.class.getResource("/" + iconoName));
		} catch (IOException e) {
			e.printStackTrace();
		}
		int newW = 45;
		int newH = 45;

		int w = icoIma.getWidth();
		int h = icoIma.getHeight();
		BufferedImage bufim = new BufferedImage(newW, newH, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = bufim.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		// The whole source is drawn onto 45x45, so non-square images are stretched.
		g.drawImage(icoIma, 0, 0, newW, newH, 0, 0, w, h, null);
		g.dispose();

		return new ImageIcon(bufim);
	}
	
	/**
	 * Devuelve la versión de la biblioteca
	 * @return el String con la versión de la biblioteca
	 */
	public static String getVersion()
	{
		return "chatWindowLib version 1.1 - Example Author - (c) 2019 Example Org";
	}	
	
	/**
	 * Fija la escala de la interfaz a 1.0
	 */
	public static void noZoom()
	{
		// The scale property is read when Java2D starts, so this must run before any Swing
		// component is created.
		System.setProperty("sun.java2d.uiScale", "1.0");
	}

	
}
