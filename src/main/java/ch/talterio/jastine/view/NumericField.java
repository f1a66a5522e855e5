package ch.talterio.jastine.view;

import ch.talterio.jastine.TaxManager;
import ch.talterio.jastine.model.CellContent;
import ch.talterio.jastine.form.field.ReportCell;

import java.awt.Component;
import java.awt.Toolkit;
import java.text.DecimalFormatSymbols;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;

public class NumericField extends BaseInputField {
	public NumericField(ReportCell rc, CellContent content, boolean formatted) { super(rc,content,formatted); }

	public NumericField(Component component, int summenFeldPosition, CellContent content) { super(component,summenFeldPosition,content); }

	/**
	 * @see javax.swing.text.Document#insertString
	 */
	public void insertString(int offset, String str, AttributeSet attr) throws BadLocationException {
		boolean cont = true;
		int position = offset;
	
		// Separators and the minus sign come from the locale in the tax model settings, so the
		// accepted characters change with that locale.
		final DecimalFormatSymbols dfs = new DecimalFormatSymbols(TaxManager.getInstance().getDataElements().getLocale());
	
		for(int i=0; i < str.length(); i++){
			char c = str.charAt(i);
			
			// Once a character is rejected, cont stays false, so every remaining character of the
			// same insert is also rejected and beeps.
			if(!((c == dfs.getDecimalSeparator()) || (c == dfs.getGroupingSeparator()) || (c == dfs.getMinusSign()) || ((c >= '0') && (c <= '9')))) cont = false;
			
			if(cont){
			
				// Prüfen, ob der Wert mit dem neuen Zeichen die Obergrenze überschreitet.
				
				String alt = getText(0,position);
				String neu = getText(position,(getLength())-position);
				
				double v = parseNumber(alt+c+neu);
				
				// The upper bound 9.99999999999E11 is 999,999,999,999, at most twelve integer
				// digits. parseNumber drops minus signs, so this limits negative values by
				// magnitude too.
				if(v>9.99999999999E11) cont = false;
			}
			
			// Wenn es erlaubt ist, das entsprechende Zeichen hinzufügen, sonst: Beep! (weil falsches Zeichen)
			
			if(cont){
				char[] aZeichen = { c }; 
				super.insertString(position,new String(aZeichen),attr);
				// position moves past each accepted character so the next one lands after it, keeping
				// the inserted order.
				position++;
			}else	Toolkit.getDefaultToolkit().beep();
		}
	}
	
	

	/**
	 * Grouping separators and minus signs are removed before parsing, and the decimal separator
	 * becomes a point. Text that still does not parse counts as 0, which never exceeds the upper
	 * bound.
	 */
	private double parseNumber(String str){
		final DecimalFormatSymbols dfs = new DecimalFormatSymbols(TaxManager.getInstance().getDataElements().getLocale());
		
		final StringBuffer sb = new StringBuffer();
		for(int i=0;i<str.length();i++) if((str.charAt(i)!=dfs.getGroupingSeparator())&&(str.charAt(i)!=dfs.getMinusSign())) sb.append(str.charAt(i)==dfs.getDecimalSeparator()?'.':str.charAt(i));
		
		double n = 0.0;
		
		try{
			n = new Double(sb.toString()).doubleValue();
		}catch(Exception e){
		}
		
		return n;
	}
}
