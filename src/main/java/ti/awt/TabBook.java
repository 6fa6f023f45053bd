package ti.awt;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Panel showing one of its pages at a time, with a row of tabs (buttons) to choose the page.
 * The CardLayout shows and hides the pages with setVisible, so a page learns when it is chosen.
 */
public class TabBook extends Panel {

    private Panel tabs = new Panel(new FlowLayout(FlowLayout.LEFT));
    private CardLayout cards = new CardLayout();
    private Panel pages = new Panel(cards);

    public TabBook() {
        super(new BorderLayout());
        add(tabs, BorderLayout.NORTH);
        add(pages, BorderLayout.CENTER);
    }

    /**
     * Adds page with a tab named title. The first page added is shown first.
     */
    public void addPage(Component page, final String title) {
        pages.add(page, title);
        Button tab = new Button(title);
        tab.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                cards.show(pages, title);
            }
        });
        tabs.add(tab);
    }
}
