package ch.talterio.jastine.model;

/**
 * Das Steuermodell des Programms, gelesen aus der Definition TaxModel.xml neben dieser Klasse.
 */
public class TaxModel extends EncryptableTaxModel {

	public TaxModel() {
		load(TaxModel.class.getResource("TaxModel.xml"));
	}
}
