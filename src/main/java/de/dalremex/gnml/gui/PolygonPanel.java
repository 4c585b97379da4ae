/*
 * Panel with a labeled slider from 0 to 200 for polygon accuracy, starting at 25 or at the saved
 * polygonAcc property when that parses as an integer. The label follows every slider value. Once a
 * drag ends, the value is saved back to polygonAcc and copied into
 * BackgroundPanelAdapter.polygonAcc.
 */
package de.dalremex.gnml.gui;

import de.dalremex.gnml.EditorMain;
import de.dalremex.gnml.Messages;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class PolygonPanel extends JPanel {

	int accuracy = 25;
	
	public PolygonPanel()
	{
		// init must run first because setAccuracy writes to accSlider, which stays null until init
		// creates it.
		init();
		try{
			// A missing or non-numeric property makes parseInt throw; the empty catch then leaves
			// the slider at 25.
			setAccuracy(Integer.parseInt(EditorMain.props.getProperty("polygonAcc"))); //$NON-NLS-1$
		}catch(Exception e){
			// do nothing
		}
	}
	
	public int getAccuracy()
	{
		// The slider is the source of truth, so the field is refreshed from it on every read.
		accuracy=accSlider.getValue();
		return accuracy;
	}

	public void setAccuracy(int accuracy) {
		this.accuracy = accuracy;
		accSlider.setValue(accuracy);
	}
	
	JSlider accSlider = null;

	private void init() {
        
		setLayout(new BoxLayout(this,BoxLayout.PAGE_AXIS));
		
		final JLabel accLabel = new JLabel(Messages.getString("Accuracy") + ": ");    //$NON-NLS-1$//$NON-NLS-2$

		accSlider = new JSlider(JSlider.HORIZONTAL, 0, 200, accuracy);
		accSlider.setPaintTicks(true);
		accSlider.setPaintLabels(true);
		accSlider.setMajorTickSpacing(25);
		accSlider.setMinorTickSpacing(5);
		
		
		accSlider.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				JSlider source = (JSlider) e.getSource();
				int acc = source.getValue();
				accLabel.setText(Messages.getString("Accuracy") + ": " + acc); //$NON-NLS-1$ //$NON-NLS-2$
				// While the knob is still being dragged, getValueIsAdjusting is true, so only the
				// final value is persisted.
				if (!source.getValueIsAdjusting()) { 
					EditorMain.props.setProperty("polygonAcc", ""+acc);
					BackgroundPanelAdapter.polygonAcc=acc;
				}
			}
		});
		

		
		add(accLabel);
		add(accSlider);
		
	}

}
