package ch.talterio.jastine.view;

/**
 * Ein Objekt, dessen Darstellung sich mit einem Zoomfaktor skalieren l&auml;sst
 * (1.0 = 100%).
 */
public interface Zoomable {

    public void setZoom(double zoom);

    public double getZoom();
}
