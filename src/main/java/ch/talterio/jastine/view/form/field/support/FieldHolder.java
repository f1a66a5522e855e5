package ch.talterio.jastine.view.form.field.support;

import ch.talterio.jastine.model.DataTable;

/**
 * A component of a form page that holds the fields of a table and supplies the
 * table's menu.
 */
public interface FieldHolder {

	DataTable getDataTable();

	FieldMenuSource getMenuSource();
}
