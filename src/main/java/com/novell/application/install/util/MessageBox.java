package com.novell.application.install.util;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * Shows a message as an error until the user closes it.
 */
public class MessageBox
{
	public MessageBox(JFrame parent, String title, String message)
	{
		JOptionPane.showMessageDialog(parent, message, title, JOptionPane.ERROR_MESSAGE);
	}
}
