package ti.awt;

import java.awt.AWTEvent;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Scrollbar;
import java.awt.event.AdjustmentEvent;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;

/**
 * Scrollable ladder of entities across and history rungs down. Drawing goes into an off-screen
 * buffer covering the view plus BUFFER_OVERLAP on each side, so small scrolls only copy from the
 * buffer.
 */
public abstract class LadderView extends Panel {
	private String[] entities;
	/**
	 * Column-to-entity index map. setEntities resets it to the identity.
	 */
	private int[] emap;

	private HeaderArea headerArea;
	private HScrollbar hScrollbar;
	private VScrollbar vScrollbar;
	private Image buffer;

	private int bx = 0; // x coordinate of off screen buffer.
	private int by = 0; // y coordinate of off screen buffer.
	private int bheight; // Height of off screen buffer.
	private int bwidth; // Width of off screen buffer.
	private int vheight; // Virtual screen height.
	private int vwidth; // Virtual screen width.
	private int sx = 0; // x coordinate of screen's top left corner.
	private int sy = 0; // y offset of screen in virtual coordinates.
	private static final int HSPACE = 100; // Horizontal pixels for each entity.
	private static final int VSPACE = 20; // Vertical pixels for a form entry.
	private int dragX = -1; // Used during down click and dragging.
	private int dragY = -1;

	protected Rung[] history; // Left for subclasses.

	private static final int ARROW_SIZE_X = 8;
	private static final int ARROW_SIZE_Y = 8;
	private static final int HEADER_HEIGHT = 15;
	// for screen draw performance, the buffer extends this far beyond each side of the view.
	private static final int BUFFER_OVERLAP = 210;

	private static final long EVENTS_MASK = AWTEvent.COMPONENT_EVENT_MASK | AWTEvent.MOUSE_EVENT_MASK
			| AWTEvent.MOUSE_MOTION_EVENT_MASK;

	/**
	 * Create a ladder view without entities.
	 */
	public LadderView() {
		// setEntities turns a null array into an empty one.
		this(null);
	}

	/**
	 * Create a panel for displaying sequence data with a scrollable area of
	 * entities on the x-axis and history rungs on the y-axis.
	 */
	public LadderView(String[] entities) {
		// Set layout.
		setLayout(null);

		// Create components, add to panel.
		headerArea = new HeaderArea(this);
		// With a null layout, children are placed by hand in updateActualSize.
		add(headerArea);
		hScrollbar = new HScrollbar(this);
		add(hScrollbar);
		vScrollbar = new VScrollbar(this);
		add(vScrollbar);

		// Enable events.
		enableEvents(EVENTS_MASK);

		// Set entities.
		setEntities(entities);
		// Must come after setEntities, because updateVirtualSize derives vwidth from entities.
		updateActualSize();
	}

	/**
	 * Set entities. Left protected for subclasses that might want to delay
	 * setting entities until after some other initialization.
	 */
	protected void setEntities(String[] entities) {
		// After this, entities is never null, which header painting and getMaximumSize rely on.
		if (entities == null) {
			entities = new String[0];
		}
		this.entities = entities;
		this.emap = new int[entities.length];
		for(int i = 0; i < this.emap.length; i++) {
			this.emap[i] = i;
		}
	}

	/**
	 * Returns the index of the history rung corresponding to the location passed in (ladder
	 * view local coordinates), or -1 if no rung found.
	 */
	protected int getRungIdx(Point p) {
		// Shifts p into rung coordinates and accepts a band 2 * SLOP_FACTOR pixels tall around
		// each rung. Example: p.y=50, sy=0 gives 50-15-16+2=21, and 21 % 20 = 1 < 4, so rung 1
		// matches.
		final int SLOP_FACTOR = 2;
		int x = p.x + sx;
		int y = p.y + sy - HEADER_HEIGHT - ARROW_SIZE_Y * 2 + SLOP_FACTOR;
		if ((y >= 0) && ((y % VSPACE) < (2 * SLOP_FACTOR))) {
			// The pixel is vertically closer to a rung then to the areat between rungs, so we'll accept it:
			int idx = (y / VSPACE);
			// With no history, or a row past the last rung, the result is -1.
			if ((this.history != null) && (idx < this.history.length)) {
				// Make sure that the x location also falls within the rung:
				Rung r = this.history[idx];
				// x is tested against the raw to/from indices times HSPACE, widened by
				// SLOP_FACTOR.
				int rx1 = Math.min(r.getTo(), r.getFrom()) * HSPACE - SLOP_FACTOR;
				int rx2 = Math.max(r.getTo(), r.getFrom()) * HSPACE + SLOP_FACTOR;
				if ((rx1 <= x) && (x <= rx2)) {
					return idx;
				}
			}
		}
		return -1;
	}

	public void doLayout() {
		// AWT calls this on validate, which reapplies the manual layout.
		updateActualSize();
	}

	/**
	 * Update sub components and rendered area when the size of the virtual
	 * area changes.
	 */
	protected void updateVirtualSize() {
		// Compute virtual screen size.
		if (entities != null) {
			// The last strand sits at HSPACE*(n-1), and +1 includes its pixel column. Example: 4
			// entities give 301.
			vwidth = HSPACE * (entities.length - 1) + 1;
		}
		// vheight is only recomputed when history is set; otherwise it keeps its previous value.
		if (history != null) {
			vheight = VSPACE * history.length + 1;
		}

		// Update header.
		headerArea.updateHeader();

		// Update slide bars.
		vScrollbar.updateScrollbar();
		// The scrollbars read vwidth/vheight, so they are updated after those are recomputed.
		hScrollbar.updateScrollbar();

		// Update buffered image.
		rerenderOffscreenBuffer();
	}

	/**
	 * Update component layout when actual size changes
	 */
	protected void updateActualSize() {
		// Support computations.
		int h = getHeight();
		// Header across the top, vertical bar down the right below the header, horizontal bar
		// along the bottom.
		int w = getWidth();

		// Update component layout.
		headerArea.setLocation(0, 0);
		headerArea.setSize(w - vScrollbar.getPreferredSize().width,
				HEADER_HEIGHT);
		vScrollbar.setLocation(w - vScrollbar.getPreferredSize().width,
				headerArea.getPreferredSize().height);
		vScrollbar
				.setSize(vScrollbar.getPreferredSize().width, h
						- headerArea.getPreferredSize().height
						- hScrollbar.getPreferredSize().height);
		hScrollbar.setLocation(0, h - hScrollbar.getPreferredSize().height);
		hScrollbar.setSize(w - vScrollbar.getPreferredSize().width,
				hScrollbar.getPreferredSize().height);

		// Update virtual size.
		updateVirtualSize();
	}

	/**
	 * Vertical space for a single form - subclasses can override if they need
	 * to alter the default vertical spacing of 20.
	 */
	protected int getVSpace() {
		return VSPACE;
	}

	/**
	 * Horizontal space for a single form - subclasses can override if they need
	 * to alter the default horizontal spacing of 100.
	 */
	protected int getHSpace() {
		return HSPACE;
	}

	/**
	 * Rerender our offscreen buffer. Subclasses can call this to force a fresh
	 * regeneration of our offscreen buffer.
	 */
	protected void rerenderOffscreenBuffer() {
		// Throw away buffer before we (possibly) create a new one
		if (buffer != null) {
			buffer.flush();
			// A null buffer makes the next paint build and fill a new one.
			buffer = null;
		}

		// Request a repaint, this will cause the buffer to be repopulated.
		repaint();
	}

	/**
	 * Render the history and strands to the graphics object passed in. Note
	 * that this function is where all our drawing happens. Painting/updating
	 * the view is done by copying the results of this method to the screen.
	 */
	private void render(Graphics g) {
		// -1 bounds mean the whole history.
		render(g, -1, -1);
	}

	private void render(Graphics g, int y1, int y2) {
		// Draw the strands.
		for (int x = 0; x < vwidth; x += HSPACE) {
			// Only strands within the buffer's horizontal span are drawn.
			if (bx <= x && x <= bx + bwidth) {
				g.drawLine(x, by, x, by + bheight);
			}
		}

		// (y1, y2) indicate the part of history that needs to be re-rendered
		// to the off screen buffer.
		if (y1 == -1 || y2 == -1) { // Draw the whole history.
			// history must be non-null here.
			for (int i = 0; i < this.history.length; i++) {
				if (this.history[i] != null) {
					history[i].draw(g);
				}
				// Translates even for null entries so every rung stays in its VSPACE slot.
				// Rung.draw works in slot-local y.
				g.translate(0, VSPACE);
			}
		} else { // Draw only the forms that fall in (y1, y2).
			for (int i = 0, y = 0; i < this.history.length; i++, y += VSPACE) {
				if (history[i] != null) {
					// y is the slot top in virtual coordinates. Only slots starting inside [y1,
					// y2] are drawn.
					if (y1 <= y && y <= y2) {
						history[i].draw(g);
					}
				}
				g.translate(0, VSPACE);
			}
		}
	}

	/**
	 * Paints stuff over the graphics. Subclasses that need to paint over the
	 * view should override this method (or update(). Coordinates are relative
	 * to the view and take into account the scroll offsets.
	 */

	protected void paintInLadderView(Graphics g) {
	}

	/**
	 * Get the height of the component.
	 */
	public int getHeight() {
		return getSize().height;
	}

	/**
	 * Get the width of the component.
	 */
	public int getWidth() {
		return getSize().width;
	}

	/**
	 * Returns the size needed to display all the history.
	 */
	public Dimension getMaximumSize() {
		// Reads entities and history, so both must be set.
		Dimension d = super.getPreferredSize();
		d = (d == null) ? new Dimension(1, 1) : d;
		d.width = Math.max(d.width, HSPACE * (entities.length - 1)
				+ vScrollbar.getWidth());
		d.height = Math.max(d.height, VSPACE * history.length
				+ headerArea.getHeight() + hScrollbar.getHeight());
		return d;
	}

	/**
	 * Paint entire component, including updating our cached image as needed and
	 * relaying out the component.
	 */
	public void paint(Graphics g) {
		// createImage returns null when the component is not displayable; the null checks below
		// cover that.
		if (isShowing()) {
			int h = getViewHeight();
			int w = getViewWidth();

			// Populate off view buffers when necessary
			if ((this.sx < bx)
					|| (sx + w > bx + Math.max(w, bwidth))
					|| (sy < by)
					|| (sy + h > by + Math.max(h, bheight))) {
				if (buffer != null) {
					buffer.flush();
					buffer = null;
				}
			}
			if (buffer == null) // Reconfigure offscreen buffer if needed.
			{
				// Example: w=400, vwidth=1001 gives bwidth=min(820,1001)=820 and bbx=210, so
				// bx=max(0, sx-210) centres the view in the buffer.
				bwidth = Math.min(w + BUFFER_OVERLAP * 2, vwidth);
				bheight = Math.min(h + BUFFER_OVERLAP * 2, vheight);
				int bby = Math.max(0, (bheight - h) / 2);
				int bbx = Math.max(0, (bwidth - w) / 2);

				// Set the position of the buffer.
				by = Math.max(0, sy - bby);
				bx = Math.max(0, sx - bbx);

				// Create the buffered image.
				buffer = createImage(bwidth, bheight);

				if (buffer != null) {
					Graphics bg = buffer.getGraphics();
					// Lets render draw in virtual coordinates.
					bg.translate(-bx, -by);
					render(bg, by, by + bheight); // Render buffer.
					bg.dispose();
				}
			}

			// Copy buffer to graphics object.
			if (buffer != null) {
				// Clipped to the view area below the header.
				Graphics lg = g.create(0, headerArea.getHeight(), w, h);
				int dx = sx - bx;
				int dy = sy - by;
				lg.drawImage(buffer, 0, 0, w, h, dx, dy, dx + w, dy + h, this);
				// paintInLadderView gets virtual coordinates, like render.
				lg.translate(-sx, -sy);
				paintInLadderView(lg);
				lg.dispose();
			}
		}

		// Calling super last paints the components on top of what we just
		// painted.
		super.paint(g);
	}

	/**
	 * Update component
	 */
	public void update(Graphics g) {
		// Skips the default background clear before painting.
		paint(g);
	}

	/**
	 * Size of the view port (viewable area).
	 */
	private int getViewHeight() {
		// 25 is used before the scrollbars exist.
		int retVal = getHeight()
				- (this.hScrollbar != null ? (hScrollbar.getHeight() + headerArea
						.getHeight())
						: 25);
		// A zero size becomes 1 because it is used as a divisor in the block increments.
		return (retVal != 0) ? retVal : 1;
	}

	/**
	 * Size of the view port (viewable area).
	 */
	private int getViewWidth() {
		int retVal = getWidth()
				- (this.vScrollbar != null ? vScrollbar.getWidth() : 10);
		return (retVal != 0) ? retVal : 1;
	}

	/**
	 * Listen for component events
	 */
	protected void processComponentEvent(ComponentEvent e) {
		switch (e.getID()) {
		case ComponentEvent.COMPONENT_RESIZED:
			// Relayout also discards the buffer through updateVirtualSize.
			updateActualSize();
			break;
		default:
			break;
		}
		super.processComponentEvent(e);
	}

	/**
	 * Handles mouse down and mouse drag events.
	 */
	protected void processMouseEvent(MouseEvent e) {
		switch (e.getID()) {
		case MouseEvent.MOUSE_CLICKED: {
			// Single clicks are ignored.
			if (e.getClickCount() >= 2) {
				processMouseDoubleClickEvent(e);
			}
			break;
		}
		case MouseEvent.MOUSE_PRESSED: {
			// Drag scrolling only happens between a press and a release.
			this.dragX = e.getX();
			this.dragY = e.getY();
			break;
		}
		case MouseEvent.MOUSE_RELEASED: {
			this.dragX = -1;
			this.dragY = -1;
			break;
		}
		case MouseEvent.MOUSE_DRAGGED: {
			if ((this.dragX != -1) && (this.dragY != -1)) {
				// Content follows the pointer. Example: dragging 30 px right lowers sx by 30.
				this.sx -= (e.getX() - this.dragX);
				this.sy -= (e.getY() - this.dragY);
				this.dragX = e.getX();
				this.dragY = e.getY();
				// Clamps to [0, vwidth - view]. max runs last, so a virtual area smaller than the
				// view pins sx to 0.
				this.sx = Math.max(0, Math.min(vwidth - getViewWidth(), sx));
				this.sy = Math.max(0, Math.min(vheight - getViewHeight(), sy));

				vScrollbar.updateScrollbar();
				hScrollbar.updateScrollbar();
				// The header is offset by sx, so it must repaint too.
				headerArea.updateHeader();
				repaint();
			}
			break;
		}
		}
	}

	/**
	 * Handles mouse drag events.
	 */
	protected void processMouseMotionEvent(MouseEvent e) {
		// Routes MOUSE_DRAGGED into the drag case. MOUSE_MOVED matches no case.
		processMouseEvent(e);
	}

	/**
	 * Handle double-click events - subclasses can override this method, the
	 * default method here simply does nothing.
	 */
	protected void processMouseDoubleClickEvent(MouseEvent e) {
	}

	/* ******************************** */
	/* Inner Classes */
	/* ******************************** */

	/**
	 * A single rung
	 */
	protected class Rung {
		/**
		 * Entity indices; draw maps them through emap to columns.
		 */
		private int to;
		private int from;
		private String label;
		private Color color;
		private boolean emphasized;

		/** Create rung with default color. */
		public Rung(int to, int from, String label) {
			this(to, from, label, Color.black, false);
		}

		public Rung(int to, int from, String label, Color color,
				boolean emphasized) {
			this.to = to;
			this.from = from;
			this.label = label;
			this.color = color;
			this.emphasized = emphasized;
		}

		/** Set the color of this rung. */
		public void setColor(Color c) {
			color = c;
		}

		/** Set whether or not this rung is emphasized. */
		public void setEmphasized(boolean em) {
			emphasized = em;
		}

		/** Returns the entity index that the arrowhead of this rung points to. */
		public int getTo() {
			return to;
		}

		/** Returns the entity index of the tailend of this rung. */
		public int getFrom() {
			return from;
		}

		/**
		 * Draws at y = HEADER_HEIGHT+1 within the slot the caller translated to.
		 */
		void draw(Graphics g) {
			Color initialColor = g.getColor();
			g.setColor(color);
			int fromx = emap[from] * HSPACE;
			int tox = emap[to] * HSPACE;
			int y = HEADER_HEIGHT + 1;
			g.drawLine(fromx, y, tox, y); // Form runner.
			if (emphasized) {
				g.drawLine(fromx, y + 1, tox, y + 1); // Form runner.
			}
			int swidth = g.getFontMetrics().stringWidth(label);
			// center label
			int txtx = ((tox + fromx) / 2) - (swidth / 2);
			// right justify if label doesn't fit in view
			if (txtx + swidth > vwidth) {
				txtx = vwidth - swidth;
			}
			// left justify
			if (txtx < 0) {
				txtx = 0;
			}

			// write label
			g.drawString(label, txtx, y - 2);

			// Triangle base ARROW_SIZE_X back toward the tail, tip at tox. Example: from 0 to 2
			// gives base x=192 spanning y 12..20, tip (200,16). If from == to, it points right.
			int x1 = tox < fromx ? tox + ARROW_SIZE_X : tox - ARROW_SIZE_X;
			int x2 = tox;
			int y1 = y - ARROW_SIZE_Y / 2;
			int y2 = y + ARROW_SIZE_Y / 2;

			// draw arrow at end of rung at tox,y
			int[] xps = { x1, x1, x2 };
			int[] yps = { y1, y2, (y1 + y2) / 2 };
			g.fillPolygon(xps, yps, 3);

			// Restores the caller's color.
			g.setColor(initialColor);
		}
	}

	/**
	 * The column names row
	 */
	private static class HeaderArea extends Canvas {
		private final LadderView owner;

		HeaderArea(LadderView owner) {
			this.owner = owner;
		}

		void updateHeader() {
			repaint();
		}

		public void paint(Graphics g) {
			// Scrolls only horizontally so names stay over their strands.
			g.translate(-owner.sx, 0);
			// The baseline leaves room for descenders.
			int y = getHeight() - g.getFontMetrics().getDescent();
			for (int i = 0; i < owner.entities.length; i++) {
				int swidth = g.getFontMetrics().stringWidth(
						owner.entities[owner.emap[i]]);
				// center label
				int txtx = (i * HSPACE) - (swidth / 2);

				// right justify if label doesn't fit in view
				if (txtx + swidth > owner.vwidth) {
					txtx = owner.vwidth - swidth;
				}
				// left justify
				if (txtx < 0) {
					txtx = 0;
				}
				// write name
				g.drawString(owner.entities[owner.emap[i]], txtx, y - 2);
			}
		}

		public int getHeight() {
			return super.getSize().height;
		}

		public int getWidth() {
			return super.getSize().width;
		}
	}

	private static class HScrollbar extends Scrollbar {
		/**
		 * Scrollbar values are in units of 10 px, so positions set from the bar are multiples of
		 * 10. Example: sx=125 shows as 12.
		 */
		private static final int SCROLL_INCREMENT = 10;
		private final LadderView owner;

		HScrollbar(LadderView owner) {
			super(HORIZONTAL);
			this.owner = owner;
			// Needed for processAdjustmentEvent to receive events without a listener.
			enableEvents(AWTEvent.ADJUSTMENT_EVENT_MASK);
		}

		/** Recompute scroll bar values based on current display */
		void updateScrollbar() {
			setValues(owner.sx / SCROLL_INCREMENT, owner.getViewWidth()
					/ SCROLL_INCREMENT, 0, owner.vwidth / SCROLL_INCREMENT);
			// One unit click moves one column: 10 units × 10 px.
			setUnitIncrement(HSPACE / SCROLL_INCREMENT);
			setBlockIncrement(Math.max(owner.vwidth
					/ (owner.getViewWidth() * 2),
					1));
		}

		// Listen for scroll bar events.
		protected void processAdjustmentEvent(AdjustmentEvent e) {
			switch (e.getID()) {
			case AdjustmentEvent.ADJUSTMENT_VALUE_CHANGED: {
				owner.sx = e.getValue() * SCROLL_INCREMENT;
				owner.repaint();
				// The header depends on sx, so only this bar updates it.
				owner.headerArea.updateHeader();
				break;
			}
			}
		}

		/* ******************************** */
		/* Accessors */
		/* ******************************** */

		/* Returns the height of the component. */
		public int getHeight() {
			return super.getSize().height;
		}

		/* Returns the width of the component. */
		public int getWidth() {
			return super.getSize().width;
		}
	}

	private static class VScrollbar extends Scrollbar {
		private static final int SCROLL_INCREMENT = 10;
		private final LadderView owner;

		VScrollbar(LadderView owner) {
			super(VERTICAL);
			this.owner = owner;
			enableEvents(AWTEvent.ADJUSTMENT_EVENT_MASK);
		}

		/** Recompute scroll bar values based on current display */
		void updateScrollbar() {
			setValues(owner.sy / SCROLL_INCREMENT, owner.getViewHeight()
					/ SCROLL_INCREMENT, 0, owner.vheight / SCROLL_INCREMENT);
			// One unit click moves one rung: 2 units × 10 px.
			setUnitIncrement(VSPACE / SCROLL_INCREMENT);
			setBlockIncrement(Math.max(owner.vheight
					/ (owner.getViewHeight() * 2),
					1));
		}

		// Listen for scroll bar events.
		protected void processAdjustmentEvent(AdjustmentEvent e) {
			switch (e.getID()) {
			case AdjustmentEvent.ADJUSTMENT_VALUE_CHANGED: {
				owner.sy = e.getValue() * SCROLL_INCREMENT;
				owner.repaint();
				break;
			}
			}
		}

		/* ******************************** */
		/* Accessors */
		/* ******************************** */

		/* Returns the height of the component. */
		public int getHeight() {
			return super.getSize().height;
		}

		/* Returns the width of the component. */
		public int getWidth() {
			return super.getSize().width;
		}
	}
}
