package ch.talterio.jastine.view.form.field.support;

import ch.talterio.jastine.form.field.ReportCell;
import ch.talterio.jastine.view.AbstractFormPage;
import ch.talterio.jfw.swing.Validatable;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Iterator;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.ButtonModel;
import javax.swing.DefaultButtonModel;
import javax.swing.SwingUtilities;

/**
 * Registers the fields of a page whose buttons were put into button groups:
 * a click on one button takes over the state of every button of its group into
 * their cells, so that the cells of the buttons that were switched off follow.
 */
public class FieldSupport {

	private FieldSupport() {
	}

	public static void register(AbstractFormPage page) {
		Iterator cells = page.ownComponents();
		while(cells.hasNext()) {
			Component inner = ((ReportCell)cells.next()).getInnerComponent();
			if(inner instanceof AbstractButton) {
				ButtonModel model = ((AbstractButton)inner).getModel();
				if(model instanceof DefaultButtonModel && ((DefaultButtonModel)model).getGroup() != null) {
					((AbstractButton)inner).addActionListener(new GroupCommit(((DefaultButtonModel)model).getGroup()));
				}
			}
		}
	}

	private static class GroupCommit implements ActionListener {

		private final ButtonGroup group;

		GroupCommit(ButtonGroup group) {
			this.group = group;
		}

		public void actionPerformed(ActionEvent e) {
			for(Enumeration buttons = group.getElements(); buttons.hasMoreElements();) {
				Validatable field = (Validatable)SwingUtilities.getAncestorOfClass(Validatable.class, (Component)buttons.nextElement());
				if(field != null)
					field.commitInput();
			}
		}
	}
}
