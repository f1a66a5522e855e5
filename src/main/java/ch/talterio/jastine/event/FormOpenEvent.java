/*
 * Records the opened page as three ids and joins them with colons into one link, which serves as
 * both the jump request and the page link.
 */
package ch.talterio.jastine.event;

import ch.talterio.jastine.FormPageLink;
import ch.talterio.jastine.JumpRequest;
import ch.talterio.jfw.event.Event;

/**
 * Eine Formularseite wurde geöffnet. Ihr Ziel hat die Form "formId:pageId:fieldId".
 */
public class FormOpenEvent extends Event {

	private final String formId;
	private final String pageId;
	private final String fieldId;
	private final FormPageLink link;

	public FormOpenEvent(String formId, String pageId, String fieldId) {
		this.formId = formId;
		this.pageId = pageId;
		this.fieldId = fieldId;
		// A null id is written as the text "null", so form "A", page "2" and no field give
		// "A:2:null"; this text is also the label.
		String location = formId + ":" + pageId + ":" + fieldId;
		this.link = new FormPageLink(location, location, null);
	}

	public String getFormId() {
		return formId;
	}

	public String getPageId() {
		return pageId;
	}

	public String getFieldId() {
		return fieldId;
	}

	public JumpRequest getRequest() {
		return link;
	}

	public FormPageLink getPageLink() {
		return link;
	}
}
