/*
 * Redirects Tab and Shift-Tab focus moves that would leave one group of fields for another. Each
 * method takes the container, the current component, the component the default policy chose and
 * the current component's index in the container. It looks first for a remaining field of the
 * current group in the direction of travel, then for a field of the target group, and otherwise
 * keeps the default choice. A redirect sets a one-shot flag that consumeSkip reports and clears.
 */
package ch.talterio.jastine.view;

import ch.talterio.jastine.CellLookup;
import ch.talterio.jastine.model.CellContent;
import ch.talterio.jastine.model.FormElementNode;
import ch.talterio.jastine.model.Group;
import ch.talterio.jastine.model.RowTableModel;
import ch.talterio.jastine.form.field.ReportCell;

import java.awt.Component;
import java.awt.Container;

/**
 * Verbessert die Feldnavigation zwischen Gruppen: liegt das nächste Feld in einer anderen Gruppe,
 * werden zuerst die übrigen Felder der aktuellen Gruppe und dann das erste Feld der Zielgruppe angesteuert.
 * Gleiches bei Shift-Tab in umgekehrter Richtung.
 */
class FocusNavigator {
	/**
	 * Decides which candidates may take focus; a component the filter rejects is passed over in
	 * every scan.
	 */
	private ComponentFilter filter;
	/**
	 * Set whenever a scan returns a component other than the default, cleared again by
	 * consumeSkip.
	 */
	private boolean skipNext = false;

	public FocusNavigator(ComponentFilter filter) {
		this.filter = filter;
	}

	/**
	 * Returns false once after a redirect, clearing the flag, and true on every other call.
	 */
	protected boolean consumeSkip() {
		if (skipNext) {
			skipNext = false;
			return false;
		}
		else {
			return true;
		}
	}

	protected Component nextFocusable(Container con, final Component c, final Component defFoc,int index){
		ReportCell cell, defCell;
		CellContent content, defContent;

		// If either end sits two row-table levels deep, the default choice is kept unchanged.
		if (!hasDoubleNesting(c) && !hasDoubleNesting(defFoc)) {
			cell = CellLookup.findCell(c);
			defCell = CellLookup.findCell(defFoc);

			if ((cell == null) || (defCell == null)) {
				return defFoc;
			}
			if (!cell.isNavigable()) {
				return defFoc;
			}
			else {
				content = cell.getContent();
				defContent = defCell.getContent();

				if ((content == null) || (defContent == null)) {
					return defFoc;
				}
				else {
					if ((content.getParent() == null) || (defContent.getParent() == null)) {
						return defFoc;
					}
					else {
						// Both fields share a parent, so the default move stays inside one group
						// and needs no change.
						if (content.getParent() == defContent.getParent()) {
							return defFoc;
						}
						else {
							// Only a Group parent is redirected. Example: index 3, components 4
							// and 5 belong to the current group and the filter accepts 4, so 4 is
							// returned and the skip flag is set.
							if (content.getParent() instanceof Group) {
								for (int i = index + 1; i < con.getComponentCount(); i++) {
									Component temp = con.getComponent(i);
									ReportCell tempCell = CellLookup.findCell(temp);
									if((tempCell!=null)&&(tempCell.getContent()!=null)&&(content.getParent() == tempCell.getContent().getParent())){
										if (filter.accept(temp)) {
											skipNext = true;
											return temp;
										}
									}
								}

								// With the current group exhausted, the target group's first
								// accepted component is searched from the container's start up to,
								// but not including, the current index.
								if (defContent.getParent() instanceof Group) {
									for (int i = 0; i < index; i++) {
										Component temp = con.getComponent(i);
										ReportCell tempCell = CellLookup.findCell(temp);
										if((tempCell!=null)&&(tempCell.getContent()!=null)&&(defContent.getParent() == tempCell.getContent().getParent())){
											if (filter.accept(temp)) {
												skipNext = true;
												return temp;
											}
										}
									}
									return defFoc;
								}
								else {
									return defFoc;
								}
							}
							else {
								return defFoc;
							}
						}
					}
				}
			}
		}
		else {
			return defFoc;
		}
	}

	protected Component previousFocusable(Container con,final Component c, final Component defFoc, int index){
		ReportCell cell, defCell;
		CellContent content, defContent;

		if (!hasDoubleNesting(c) && !hasDoubleNesting(defFoc)) {
			cell = CellLookup.findCell(c);
			defCell = CellLookup.findCell(defFoc);
			if ((cell == null) || (defCell == null)) {
				return defFoc;
			}
			if (!cell.isNavigable()) {
				return defFoc;
			}
			else {
				content = cell.getContent();
				defContent = defCell.getContent();
				if ((content == null) || (defContent == null)) {
					return defFoc;
				}
				if ((content.getParent() == null) || (defContent.getParent() == null)) {
					return defFoc;
				}
				else {
					if (content.getParent() == defContent.getParent()) {
						return defFoc;
					}
					else {
						if (content.getParent() instanceof Group) {
							// Mirror of the forward scan: walk back from index-1 to 0 for the
							// nearest accepted field of the current group, then from the
							// container's end down to index+1 for the target group.
							for (int i = index - 1; i >= 0; i--) {
								Component temp = con.getComponent(i);
								ReportCell tempCell = CellLookup.findCell(temp);
								if((tempCell!=null)&&(tempCell.getContent()!=null)&&(content.getParent() == tempCell.getContent().getParent())){
									if (filter.accept(temp)) {
										skipNext = true;
										return temp;
									}
								}
							}

							if (defContent.getParent() instanceof Group) {
								for (int i = con.getComponentCount()-1; i > index; i--) {
									Component temp = con.getComponent(i);
									ReportCell tempCell = CellLookup.findCell(temp);
									if((tempCell!=null)&&(tempCell.getContent()!=null)&&(defContent.getParent() == tempCell.getContent().getParent())){
										if (filter.accept(temp)) {
											skipNext = true;
											return temp;
										}
									}
								}
								return defFoc;
							}
							else {
								return defFoc;
							}
						}
						else {
							return defFoc;
						}
					}
				}
			}
		}
		else {
			return defFoc;
		}
	}

	/**
	 * Walks up from the cell's content and returns true as soon as two RowTableModel nodes are
	 * met. The topmost node, whose parent is null, is never counted, and a component without a
	 * cell or content counts as not nested.
	 */
	private boolean hasDoubleNesting(Component c) {
		ReportCell cell = CellLookup.findCell(c);
		if (cell != null) {
			FormElementNode fen = cell.getContent();
			if (fen != null) {
				int i = 0;

				while (fen.getParent() != null) {
					if (fen instanceof RowTableModel) {
						i++;
					}
					if(i==2){
						return true;
					}
					fen = fen.getParent();
				}
				return false;
			}
			else {
				return false;
			}
		}
		else {
			return false;
		}
	}
}
