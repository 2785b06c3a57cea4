// Stand-in for the B4J runtime's SliderWrapper; LoadLayout raises its ValueChange.
package anywheresoftware.b4j.objects;

import javafx.scene.control.Slider;

public class SliderWrapper extends NodeWrapper<Slider> {
	public double getValue() {
		return getObject().getValue();
	}

	public void setValue(double value) {
		getObject().setValue(value);
	}

	public void setMaxValue(double max) {
		getObject().setMax(max);
	}
}
