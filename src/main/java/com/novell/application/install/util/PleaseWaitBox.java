package com.novell.application.install.util;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * A small window with a title and a message, shown as soon as it is made and closed by dispose().
 */
public class PleaseWaitBox
{
	JFrame frame;

	public PleaseWaitBox(String title, String message)
	{
		frame = new JFrame(title);
		JLabel label = new JLabel(message, SwingConstants.CENTER);
		label.setBorder(BorderFactory.createEmptyBorder(20, 40, 20, 40));
		frame.getContentPane().add(label);
		frame.pack();
		frame.setLocationRelativeTo(null);
		frame.setVisible(true);
	}

	public void dispose()
	{
		frame.dispose();
	}
}
