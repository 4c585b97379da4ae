/*
 * Panel stacking a colour-tolerance slider (0 to 50), an accuracy slider (0 to 10) and a smooth
 * checkbox. The int and boolean fields mirror the widgets: getters copy the widget state into them
 * before returning, and setters write both, so the widgets hold the values that count.
 */
package de.dalremex.gnml.gui;

import de.dalremex.gnml.Messages;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;

public class WandPanel extends JPanel{
	public WandPanel(){
		init();
	}
	
	/**
	 * init must come first, because the setters write to the sliders and checkbox, which stay null
	 * until init creates them.
	 */
	public WandPanel(int acc, int tol, boolean smooth){
		init();
		this.setAccuracy(acc);
		this.setTolerance(tol);
		this.setSmooth(smooth);
	}
	
	public int getAccuracy() {
		// Reading the slider refreshes the field, so the result reflects any drag by the user.
		accuracy = accSlider.getValue();
		return accuracy;
	}
	public void setAccuracy(int accuracy) {
		this.accuracy = accuracy;
		accSlider.setValue(accuracy);
	}
	
	public int getTolerance() {
		tolerance = tolSlider.getValue();
		return tolerance;
	}
	public void setTolerance(int tolerance) {
		this.tolerance = tolerance;
		tolSlider.setValue(tolerance);
	}

	public boolean isSmooth() {
		isSmooth = smooth.isSelected();
		return isSmooth;
	}
	public void setSmooth(boolean smooth) {
		this.isSmooth = smooth;
		this.smooth.setSelected(smooth);
	}
	

	/**
	 * Field initializers run before the constructor body, so these defaults become the sliders'
	 * starting positions in init.
	 */
	int accuracy = 1;
	int tolerance = 5;
	boolean isSmooth = false;
	
	JSlider accSlider = null;
	JSlider tolSlider = null;
	JCheckBox smooth = null;
	
	private void init(){
		setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
		
		JLabel tolLabel = new JLabel(Messages.getString("ColorTolerance"));
		JLabel accLabel = new JLabel(Messages.getString("Accuracy"));
		
		// JSlider keeps its value inside its range: setAccuracy(15) moves the slider to 10, while
		// the accuracy field holds 15 until the next getAccuracy reads 10 back.
		accSlider = new JSlider (JSlider.HORIZONTAL,0,10,accuracy);
		tolSlider = new JSlider (JSlider.HORIZONTAL,0,50,tolerance);
		
		accSlider.setPaintTicks(true);
		accSlider.setPaintLabels(true);
		accSlider.setMajorTickSpacing(5);
		accSlider.setMinorTickSpacing(1);
		
		tolSlider.setPaintTicks(true);
		tolSlider.setPaintLabels(true);
		tolSlider.setMajorTickSpacing(10);
		tolSlider.setMinorTickSpacing(2);
		
		smooth = new JCheckBox(Messages.getString("Smooth"));
		
		add(tolLabel);
		add(tolSlider);
		add(accLabel);
		add(accSlider);
		add(smooth);
	}
}
