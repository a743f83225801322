/*
 * Builds the gear switch training side panel and a parallel HTML view for the helper settings
 * window, and keeps both in step with stored helper options and the training session. Spinners and
 * checkboxes write their values through plugin.setHelperOption, and refresh() reads them back with
 * the refreshing flag set so those writes are not echoed. Equipment steps live in sequenceModel; a
 * capture asks the plugin for worn equipment asynchronously and applies the result on the event
 * thread, with capturePending locking edits until then. settingsHtml() renders the same state as
 * links whose action strings activateSettingsAction() dispatches, and the key handlers type rename
 * text into renameDraft. A 500 ms timer, run only between setActive(true) and setActive(false) or
 * dispose(), keeps the status lines current during a session.
 */
package com.example.essentialsplus.ui;

import com.example.essentialsplus.EssentialsPlusPlugin;
import com.example.essentialsplus.helpers.GearSwitchEquipmentTracker;
import com.example.essentialsplus.helpers.GearSwitchTrainingSequence;
import com.example.essentialsplus.helpers.GearSwitchTrainingSession;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.border.EmptyBorder;

import net.runelite.client.ui.FontManager;

public final class GearSwitchTrainingPanel extends JPanel
{
	private final EssentialsPlusPlugin plugin;
	private final GearSwitchTrainingSession session;

	/**
	 * Initial values and ranges match the fallbacks and clamps used in refresh(), settingsHtml()
	 * and adjustScoreSetting(); keeping them matched makes the panel and the HTML view show the
	 * same number for each key.
	 */
	private final JSpinner minutes = spinner(10, 1, 60);
	private final JSpinner threshold1 = spinner(1, 1, 20);
	private final JSpinner points1 = spinner(100, 0, 1000);
	private final JSpinner threshold2 = spinner(2, 1, 20);
	private final JSpinner points2 = spinner(50, 0, 1000);
	private final JSpinner threshold3 = spinner(3, 1, 20);
	private final JSpinner points3 = spinner(25, 0, 1000);
	private final JCheckBox goCue = new JCheckBox("GO cue");
	private final JCheckBox stopCue = new JCheckBox("STOP cue");

	private final JButton start = new JButton();
	private final JLabel status = new JLabel();
	private final JLabel expected = new JLabel();
	private final JLabel sequenceStatus = new JLabel();
	private final JLabel results = new JLabel();
	private final JLabel speed = new JLabel();
	private final DefaultListModel<GearSwitchTrainingSequence.Step> sequenceModel = new DefaultListModel<>();
	private final JList<GearSwitchTrainingSequence.Step> sequence = new JList<>(sequenceModel);
	private final JTextField stepName = new JTextField(11);
	private final JButton capture = new JButton("Next");
	private final JButton rename = new JButton("Rename");
	private final JButton replace = new JButton("Replace");
	private final JButton remove = new JButton("Remove");
	/**
	 * Created in the constructor but started only by setActive(true).
	 */
	private final Timer refreshTimer;
	/**
	 * Set while refresh() pushes stored values into the controls, so the spinner change listeners
	 * do not save those same values back.
	 */
	private boolean refreshing;
	/**
	 * True from the moment a capture is requested until its callback runs on the event thread;
	 * while set, further captures, removals and renames are refused and the start button is
	 * disabled.
	 */
	private boolean capturePending;
	/**
	 * When non-null this text replaces the status line derived from the sequence size; null means
	 * derive it.
	 */
	private String sequenceMessage;
	/**
	 * Step being renamed from the HTML view, or -1 when no rename is in progress; the key handlers
	 * only capture keys while this is non-negative.
	 */
	private int renameIndex = -1;
	/**
	 * Rename text built one typed character at a time, capped at 40 characters by
	 * handleSettingsKeyTyped.
	 */
	private String renameDraft = "";

	public GearSwitchTrainingPanel(EssentialsPlusPlugin plugin, GearSwitchTrainingSession session)
	{
		this.plugin = plugin;
		this.session = session;
		setOpaque(false);
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		setAlignmentX(LEFT_ALIGNMENT);
		setBorder(new EmptyBorder(0, 20, 4, 4));

		JLabel title = new JLabel("Gear switch training");
		title.setFont(FontManager.getRunescapeBoldFont());
		title.setForeground(Ui.TEXT);
		title.setAlignmentX(LEFT_ALIGNMENT);
		add(title);
		add(Box.createVerticalStrut(4));

		add(settingRow("Session", minutes, "min"));
		add(Box.createVerticalStrut(3));
		JLabel scoring = new JLabel("Speed thresholds and points");
		scoring.setFont(FontManager.getRunescapeBoldFont());
		scoring.setForeground(Ui.TEXT);
		scoring.setAlignmentX(LEFT_ALIGNMENT);
		add(scoring);
		add(scoreRow("Perfect", threshold1, points1));
		add(scoreRow("Fast", threshold2, points2));
		add(scoreRow("Good", threshold3, points3));
		JPanel cues = new JPanel(new FlowLayout(FlowLayout.LEFT, 6, 0));
		cues.setOpaque(false);
		cues.setAlignmentX(LEFT_ALIGNMENT);
		for (JCheckBox cue : new JCheckBox[]{goCue, stopCue})
		{
			cue.setFont(FontManager.getRunescapeSmallFont());
			cue.setForeground(Ui.TEXT);
			cue.setOpaque(false);
			cue.setFocusPainted(false);
			cues.add(cue);
		}
		// The cue checkboxes save straight to their option keys on click; refresh() later reads
		// them back with the same keys.
		goCue.addActionListener(event -> save("gearSwitchGoCue", goCue.isSelected()));
		stopCue.addActionListener(event -> save("gearSwitchStopCue", stopCue.isSelected()));
		add(cues);

		JLabel sequenceTitle = new JLabel("Equipment sequence");
		sequenceTitle.setFont(FontManager.getRunescapeBoldFont());
		sequenceTitle.setForeground(Ui.TEXT);
		sequenceTitle.setAlignmentX(LEFT_ALIGNMENT);
		add(sequenceTitle);
		sequence.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		sequence.setFont(FontManager.getRunescapeSmallFont());
		sequence.setBackground(Ui.BG);
		sequence.setForeground(Ui.TEXT);
		// A new label is built for each cell, numbered from one by list position, so numbers shift
		// automatically after a removal.
		sequence.setCellRenderer((list, value, index, selected, focused) ->
			{
				JLabel label = new JLabel((index + 1) + ". " + value.getName());
				label.setFont(FontManager.getRunescapeSmallFont());
				label.setOpaque(true);
				label.setForeground(selected ? Ui.GOLD : Ui.TEXT);
				label.setBackground(selected ? Ui.CARD : Ui.BG);
				label.setBorder(new EmptyBorder(2, 4, 2, 4));
				return label;
			});
		JScrollPane sequenceScroll = new JScrollPane(sequence);
		sequenceScroll.setPreferredSize(new Dimension(290, 78));
		sequenceScroll.setMinimumSize(new Dimension(160, 48));
		// The maximum height equals the preferred height so the vertical BoxLayout can widen the
		// list but never stretch it taller.
		sequenceScroll.setMaximumSize(new Dimension(Integer.MAX_VALUE, 78));
		sequenceScroll.setAlignmentX(LEFT_ALIGNMENT);
		sequenceScroll.setOpaque(false);
		sequenceScroll.getViewport().setOpaque(true);
		sequenceScroll.getViewport().setBackground(Ui.BG);
		add(sequenceScroll);
		add(settingRow("Name", stepName, ""));
		JPanel sequenceButtons = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 2));
		sequenceButtons.setOpaque(false);
		sequenceButtons.setAlignmentX(LEFT_ALIGNMENT);
		sequenceButtons.add(capture);
		sequenceButtons.add(rename);
		add(sequenceButtons);
		JPanel sequenceEditButtons = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 0));
		sequenceEditButtons.setOpaque(false);
		sequenceEditButtons.setAlignmentX(LEFT_ALIGNMENT);
		sequenceEditButtons.add(replace);
		sequenceEditButtons.add(remove);
		add(sequenceEditButtons);
		sequenceStatus.setFont(FontManager.getRunescapeSmallFont());
		sequenceStatus.setForeground(Ui.MUTED);
		sequenceStatus.setAlignmentX(LEFT_ALIGNMENT);
		add(sequenceStatus);
		expected.setFont(FontManager.getRunescapeBoldFont());
		expected.setForeground(Ui.GOLD);
		expected.setAlignmentX(LEFT_ALIGNMENT);
		add(expected);
		sequence.addListSelectionListener(event ->
			{
				// Adjusting events are skipped so the name field is filled once per selection;
				// clearing the selection empties the field.
				if (!event.getValueIsAdjusting())
				{
					int index = sequence.getSelectedIndex();
					stepName.setText(index < 0 ? "" : sequenceModel.get(index).getName());
					updateSequenceControls();
				}
			});
		// Next appends a newly captured set, while Replace overwrites the selected one with it.
		capture.addActionListener(event -> captureEquipment(false));
		rename.addActionListener(event -> renameSelectedStep());
		replace.addActionListener(event -> captureEquipment(true));
		remove.addActionListener(event -> removeSelectedStep());

		status.setFont(FontManager.getRunescapeBoldFont());
		status.setForeground(Ui.GOLD);
		status.setAlignmentX(LEFT_ALIGNMENT);
		results.setFont(FontManager.getRunescapeSmallFont());
		results.setForeground(Ui.MUTED);
		results.setAlignmentX(LEFT_ALIGNMENT);
		speed.setFont(FontManager.getRunescapeSmallFont());
		speed.setForeground(Ui.MUTED);
		speed.setAlignmentX(LEFT_ALIGNMENT);
		add(status);
		add(results);
		add(speed);

		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 4));
		buttons.setOpaque(false);
		buttons.setAlignmentX(LEFT_ALIGNMENT);
		start.addActionListener(event ->
			{
				// The session state is read at click time, so one button both starts and stops;
				// refresh() afterwards relabels it.
				if (session.getSnapshot().isActive())
				{
					plugin.stopGearSwitchTrainingSession();
				}
				else
				{
					startTraining();
				}
				refresh();
			});
		buttons.add(start);
		add(buttons);

		// Listeners are attached before the first refresh(), which is safe because refresh()
		// raises the refreshing flag while it sets values.
		bind(minutes, "gearSwitchSessionMinutes");
		bind(threshold1, "gearSwitchThreshold1Ticks");
		bind(points1, "gearSwitchPoints1");
		bind(threshold2, "gearSwitchThreshold2Ticks");
		bind(points2, "gearSwitchPoints2");
		bind(threshold3, "gearSwitchThreshold3Ticks");
		bind(points3, "gearSwitchPoints3");

		// Coalescing merges queued ticks into one if the event thread falls behind, so slow
		// updates do not pile up.
		refreshTimer = new Timer(500, event -> refreshStatus());
		refreshTimer.setCoalesce(true);
		updateSequenceControls();
		refresh();
	}

	public void refresh()
	{
		// Callers on other threads are redirected onto the event thread, since Swing components
		// are only touched there.
		if (!SwingUtilities.isEventDispatchThread())
		{
			SwingUtilities.invokeLater(this::refresh);
			return;
		}

		refreshing = true;
		// Each stored value is clamped to the spinner range before being shown, so an out-of-range
		// stored number displays as the nearest bound.
		setValue(minutes, "gearSwitchSessionMinutes", 10, 1, 60);
		setValue(threshold1, "gearSwitchThreshold1Ticks", 1, 1, 20);
		setValue(points1, "gearSwitchPoints1", 100, 0, 1000);
		setValue(threshold2, "gearSwitchThreshold2Ticks", 2, 1, 20);
		setValue(points2, "gearSwitchPoints2", 50, 0, 1000);
		setValue(threshold3, "gearSwitchThreshold3Ticks", 3, 1, 20);
		setValue(points3, "gearSwitchPoints3", 25, 0, 1000);
		goCue.setSelected(plugin.getHelperValue("gearSwitchGoCue", Boolean.class, false));
		stopCue.setSelected(plugin.getHelperValue("gearSwitchStopCue", Boolean.class, false));
		refreshing = false;

		refreshStatus();
	}

	private void captureEquipment(boolean replacing)
	{
		// With no selection the index is -1, which the overload turns into the "Select a set to
		// replace." message when replacing.
		captureEquipment(replacing, sequence.getSelectedIndex());
	}

	private void captureEquipment(boolean replacing, int replaceIndex)
	{
		// Requests during a session or while another capture is outstanding are dropped without a
		// message.
		if (session.getSnapshot().isActive() || capturePending)
		{
			return;
		}
		// The replace index is checked before the request so the callback can read that slot; the
		// checks run on the event thread and edits are locked until the callback, so the slot
		// cannot disappear in between.
		if (replacing && (replaceIndex < 0 || replaceIndex >= sequenceModel.size()))
		{
			setSequenceMessage("Select a set to replace.");
			return;
		}

		capturePending = true;
		updateSequenceControls();
		setSequenceMessage("Reading worn equipment…");
		// The plugin's callback thread is not assumed, so the result is handed back to the event
		// thread before any model or control is touched.
		plugin.captureCurrentGearSwitchEquipment(equipment -> SwingUtilities.invokeLater(() ->
			{
				capturePending = false;
				// A null result means no equipment was read; the request ends with a message and
				// the lock released.
				if (equipment == null)
				{
					setSequenceMessage("Worn equipment is not available yet.");
					updateSequenceControls();
					return;
				}

				if (replacing)
				{
					GearSwitchTrainingSequence.Step old = sequenceModel.get(replaceIndex);
					// Duplicates are found by equipment equality; the slot being replaced is
					// skipped, so capturing the same gear into the same slot again is allowed.
					for (int i = 0; i < sequenceModel.size(); i++)
					{
						if (i != replaceIndex && sequenceModel.get(i).getEquipment().equals(equipment))
						{
							setSequenceMessage("That equipment set is already in the sequence.");
							updateSequenceControls();
							return;
						}
					}
					// A blank name field keeps the step's old name.
					String typedName = stepName.getText().trim();
					sequenceModel.set(replaceIndex, new GearSwitchTrainingSequence.Step(
						typedName.isEmpty() ? old.getName() : typedName, equipment));
					sequence.setSelectedIndex(replaceIndex);
					setSequenceMessage(null);
					updateSequenceControls();
					return;
				}

				// Appending refuses any set already present anywhere in the sequence, which is
				// what lets startTraining treat two steps as two different sets.
				for (int i = 0; i < sequenceModel.size(); i++)
				{
					if (sequenceModel.get(i).getEquipment().equals(equipment))
					{
						setSequenceMessage("That equipment set is already in the sequence.");
						updateSequenceControls();
						return;
					}
				}

				String name = stepName.getText().trim();
				if (name.isEmpty())
				{
					// Default names follow the new step's one-based position, e.g. an empty model
					// gives "Start set" and a model of two steps gives "Switch 3".
					name = sequenceModel.isEmpty() ? "Start set" : "Switch " + (sequenceModel.size() + 1);
				}
				sequenceModel.addElement(new GearSwitchTrainingSequence.Step(name, equipment));
				// Selection and name field are cleared so the next Next click does not reuse the
				// previous name.
				sequence.clearSelection();
				stepName.setText("");
				setSequenceMessage(null);
				updateSequenceControls();
			}));
	}

	private void renameSelectedStep()
	{
		int index = sequence.getSelectedIndex();
		String typedName = stepName.getText().trim();
		// Both a missing selection and a blank name stop the rename, each with its own message.
		if (index < 0 || typedName.isEmpty())
		{
			setSequenceMessage(index < 0 ? "Select a set to rename." : "Enter a name first.");
			return;
		}
		// The model slot is overwritten with the renamed step so the list repaints with the new
		// name.
		sequenceModel.set(index, sequenceModel.get(index).withName(typedName));
		sequence.setSelectedIndex(index);
		setSequenceMessage(null);
	}

	private void removeSelectedStep()
	{
		removeStep(sequence.getSelectedIndex());
	}

	private void removeStep(int index)
	{
		// A negative index reports a message even during a session; the other rejections below are
		// silent.
		if (index < 0)
		{
			setSequenceMessage("Select a set to remove.");
			return;
		}
		// An index past the end, which the HTML links can produce after the model shrinks, is
		// ignored.
		if (session.getSnapshot().isActive() || capturePending || index >= sequenceModel.size())
		{
			return;
		}
		sequenceModel.remove(index);
		sequence.clearSelection();
		setSequenceMessage(null);
	}

	private void renameStep(int index, String newName)
	{
		// Called from the HTML rename flow; it repeats the session, pending and range checks
		// because the HTML view has no disabled controls to prevent the call.
		if (session.getSnapshot().isActive() || capturePending
			|| index < 0 || index >= sequenceModel.size() || newName == null || newName.trim().isEmpty())
		{
			return;
		}
		// newName is stored untrimmed. Only the emptiness check above trims it.
		sequenceModel.set(index, sequenceModel.get(index).withName(newName));
		sequence.setSelectedIndex(index);
		setSequenceMessage(null);
	}

	private void startTraining()
	{
		// Two steps are the minimum for a switch; duplicates were already refused at capture time.
		if (sequenceModel.size() < 2)
		{
			setSequenceMessage("Add at least two different equipment sets first.");
			return;
		}
		// The model is copied into a new list so later edits to the panel's model do not change
		// the list handed to the plugin.
		List<GearSwitchTrainingSequence.Step> steps = new ArrayList<>();
		for (int i = 0; i < sequenceModel.size(); i++)
		{
			steps.add(sequenceModel.get(i));
		}
		// This hint shows while the plugin decides; the callback below either clears it on success
		// or replaces it with a retry message.
		setSequenceMessage("Equip “" + steps.get(0).getName() + "” to start.");
		plugin.startGearSwitchTrainingSession(steps, started -> SwingUtilities.invokeLater(() ->
			{
				setSequenceMessage(started ? null : "Equip the first set, then start training.");
				refreshStatus();
			}));
	}

	private void setSequenceMessage(String message)
	{
		sequenceMessage = message;
		refreshSequenceStatus();
	}

	private void refreshSequenceStatus()
	{
		// Priority is the explicit message, then text chosen by how many steps are saved.
		if (sequenceMessage != null)
		{
			sequenceStatus.setText(sequenceMessage);
		}
		else if (sequenceModel.isEmpty())
		{
			sequenceStatus.setText("Equip a set and click Next to capture it.");
		}
		else if (sequenceModel.size() == 1)
		{
			sequenceStatus.setText("Start set saved. Equip the next set and click Next.");
		}
		else
		{
			// For example three saved steps show "3 sets · start from set 1.".
			sequenceStatus.setText(sequenceModel.size() + " sets · start from set 1.");
		}
	}

	private void updateSequenceControls()
	{
		// A pending capture locks editing just like a running session.
		boolean active = session.getSnapshot().isActive() || capturePending;
		boolean selected = sequence.getSelectedIndex() >= 0;
		sequence.setEnabled(!active);
		stepName.setEnabled(!active);
		capture.setEnabled(!active);
		rename.setEnabled(!active && selected);
		replace.setEnabled(!active && selected);
		remove.setEnabled(!active && selected);
		// Start depends only on capturePending, so Stop stays usable during a session while
		// editing is locked.
		start.setEnabled(!capturePending);
	}

	private void refreshStatus()
	{
		GearSwitchTrainingSession.Snapshot snapshot = session.getSnapshot();
		// Cleared on every call so the expected-step line disappears once the session stops or the
		// tracker has no step.
		expected.setText("");
		if (snapshot.isActive())
		{
			// Total length is elapsed plus remaining, e.g. 90000 ms elapsed and 510000 ms
			// remaining reads "Training · 01:30 / 10:00".
			long sessionLength = snapshot.getElapsedMillis() + snapshot.getRemainingMillis();
			status.setText("Training · " + formatTime(snapshot.getElapsedMillis()) + " / " + formatTime(sessionLength));
			start.setText("Stop training");
			GearSwitchEquipmentTracker tracker = plugin.getGearSwitchEquipmentTracker();
			// The tracker may be absent, in which case no expected step is shown.
			GearSwitchTrainingSequence.Step nextStep = tracker == null ? null : tracker.getExpectedStep();
			if (nextStep != null)
			{
				expected.setText("Next: " + tracker.getExpectedStepNumber() + ". " + nextStep.getName());
			}
		}
		else if (snapshot.getElapsedMillis() > 0)
		{
			status.setText("Stopped · " + formatTime(snapshot.getElapsedMillis()) + " trained");
			start.setText("Start training");
		}
		else
		{
			status.setText("Ready");
			start.setText("Start training");
		}
		results.setText("Switches: " + snapshot.getCompletedSwitches() + "  ·  Points: " + snapshot.getTotalPoints());
		// Rate is switches per elapsed minute, e.g. 12 switches over 90000 ms gives 12 × 60000 /
		// 90000 = 8.0; zero elapsed time gives 0 rather than dividing by zero.
		double perMinute = snapshot.getElapsedMillis() <= 0
			? 0
			: snapshot.getCompletedSwitches() * 60000.0 / snapshot.getElapsedMillis();
		// A negative tick count marks that no switch has been recorded yet.
		String last = snapshot.getLastSwitchTicks() < 0
			? "Last: —"
			: "Last: " + snapshot.getLastSwitchTicks() + " ticks / "
				+ snapshot.getLastSwitchPoints() + " pts";
		// Locale.ROOT keeps the decimal point as a dot whatever the user's locale.
		speed.setText(String.format(Locale.ROOT, "Speed: %.1f switches/min  ·  %s", perMinute, last));
		// Sequence text and control states are recomputed here too, so each timer tick also
		// unlocks editing once a session ends.
		refreshSequenceStatus();
		updateSequenceControls();
		revalidate();
		repaint();
	}

	/**
	 * Builds the HTML view for the helper settings window; its links are handled by activateSettingsAction.
	 */
	public String settingsHtml()
	{
		// Each option is clamped with the same fallback and range as its spinner.
		int sessionMinutes = setting("gearSwitchSessionMinutes", 10, 1, 60);
		int[] thresholds =
			{
				setting("gearSwitchThreshold1Ticks", 1, 1, 20),
				setting("gearSwitchThreshold2Ticks", 2, 1, 20),
				setting("gearSwitchThreshold3Ticks", 3, 1, 20)
			};
		int[] scorePoints =
			{
				setting("gearSwitchPoints1", 100, 0, 1000),
				setting("gearSwitchPoints2", 50, 0, 1000),
				setting("gearSwitchPoints3", 25, 0, 1000)
			};
		GearSwitchTrainingSession.Snapshot snapshot = session.getSnapshot();
		boolean active = snapshot.isActive();
		// Edit links are only offered when no session is running and no capture is outstanding.
		boolean editable = !active && !capturePending;
		StringBuilder html = new StringBuilder("<html><body><h2>Gear switch training</h2>");

		html.append("<p>Session: <b>").append(sessionMinutes).append(" min</b> &nbsp; ");
		// Links carry the signed change in the action text, which adjustSetting parses, e.g.
		// "duration:-1".
		html.append(settingLink("duration:-1", "[-]")).append(" ");
		html.append(settingLink("duration:1", "[+]")).append("</p><hr>");

		html.append("<p><b>Speed thresholds and points</b></p>");
		String[] labels = {"Perfect", "Fast", "Good"};
		for (int index = 0; index < labels.length; index++)
		{
			// Each row links "threshold:index:±1" and "points:index:±10", which adjustScoreSetting
			// splits on colons.
			html.append("<p>").append(labels[index]).append(" ≤ <b>").append(thresholds[index]).append(" ticks</b> ");
			html.append(settingLink("threshold:" + index + ":-1", "[-]")).append(" ");
			html.append(settingLink("threshold:" + index + ":1", "[+]")).append(" → <b>");
			html.append(scorePoints[index]).append(" pts</b> ");
			html.append(settingLink("points:" + index + ":-10", "[-10]")).append(" ");
			html.append(settingLink("points:" + index + ":10", "[+10]")).append("</p>");
		}

		boolean goCueEnabled = plugin.getHelperValue("gearSwitchGoCue", Boolean.class, false);
		boolean stopCueEnabled = plugin.getHelperValue("gearSwitchStopCue", Boolean.class, false);
		html.append("<p>GO cue: ").append(settingLink("cue:go", goCueEnabled ? "[ON]" : "[OFF]")).append(" &nbsp; ");
		html.append("STOP cue: ").append(settingLink("cue:stop", stopCueEnabled ? "[ON]" : "[OFF]")).append("</p><hr>");

		html.append("<h2>Equipment sequence</h2>");
		// The bound check also covers the model having shrunk since rename mode began; rename mode
		// replaces the step list with the draft prompt.
		if (renameIndex >= 0 && renameIndex < sequenceModel.size())
		{
			html.append("<p><b>Rename set ").append(renameIndex + 1).append("</b><br>")
				.append("Type a name, then press Enter. Esc cancels. Current text: ")
				.append("<font color=\"#FFD700\">").append(escapeHtml(renameDraft)).append("</font></p>");
			html.append(settingLink("rename-save", "[Save]")).append(" &nbsp; ");
			html.append(settingLink("rename-cancel", "[Cancel]"));
		}
		else if (capturePending)
		{
			html.append("<p><font color=\"#FFD700\">Reading worn equipment…</font></p>");
		}
		else if (sequenceModel.isEmpty())
		{
			html.append("<p>Equip your starting gear, then capture it as set 1.</p>");
		}
		else
		{
			html.append("<p>Equip each setup and capture it as the next set. Add as many as you need.</p><ul>");
			for (int i = 0; i < sequenceModel.size(); i++)
			{
				html.append("<li><b>").append(i + 1).append(". ")
					.append(escapeHtml(sequenceModel.get(i).getName())).append("</b>");
				if (editable)
				{
					html.append(" &nbsp; ").append(settingLink("rename:" + i, "[Rename]")).append(" ");
					html.append(settingLink("replace:" + i, "[Replace]")).append(" ");
					html.append(settingLink("remove:" + i, "[Remove]"));
				}
				html.append("</li>");
			}
			html.append("</ul>");
		}
		// The capture link is hidden while a rename is in progress so typed keys keep going to the
		// draft.
		if (editable && renameIndex < 0)
		{
			html.append(settingLink("capture", "[Capture current equipment as next set]"));
		}
		// An explicit message takes priority over the size-based hints.
		if (sequenceMessage != null)
		{
			html.append("<p><font color=\"#FFD700\">").append(escapeHtml(sequenceMessage)).append("</font></p>");
		}
		else if (sequenceModel.size() == 1)
		{
			html.append("<p><font color=\"#A89C88\">Add the next setup, then start training.</font></p>");
		}
		else if (sequenceModel.size() >= 2 && !active)
		{
			html.append("<p><font color=\"#A89C88\">").append(sequenceModel.size())
				.append(" sets saved · start from set 1.</font></p>");
		}

		GearSwitchEquipmentTracker tracker = plugin.getGearSwitchEquipmentTracker();
		GearSwitchTrainingSequence.Step nextStep = tracker == null ? null : tracker.getExpectedStep();
		if (active && nextStep != null)
		{
			html.append("<p><b><font color=\"#FFD700\">Next: ")
				.append(tracker.getExpectedStepNumber()).append(". ")
				.append(escapeHtml(nextStep.getName())).append("</font></b></p>");
		}
		else if (active)
		{
			html.append("<p><b><font color=\"#FFD700\">Training</font></b></p>");
		}
		else if (snapshot.getElapsedMillis() > 0)
		{
			html.append("<p><b><font color=\"#A89C88\">Stopped · ")
				.append(formatTime(snapshot.getElapsedMillis())).append(" trained</font></b></p>");
		}
		else
		{
			html.append("<p><b><font color=\"#FFD700\">Ready</font></b></p>");
		}

		html.append("<p>Session: ").append(formatTime(snapshot.getElapsedMillis()));
		if (active)
		{
			html.append(" elapsed · ").append(formatTime(snapshot.getRemainingMillis())).append(" remaining");
		}
		html.append("<br>Switches: ").append(snapshot.getCompletedSwitches())
			.append(" · Points: ").append(snapshot.getTotalPoints());
		// Same per-minute formula as refreshStatus.
		double perMinute = snapshot.getElapsedMillis() <= 0
			? 0
			: snapshot.getCompletedSwitches() * 60000.0 / snapshot.getElapsedMillis();
		html.append(String.format(Locale.ROOT, "<br>Speed: %.1f switches/min", perMinute));
		if (snapshot.getLastSwitchTicks() < 0)
		{
			html.append(" · Last: —");
		}
		else
		{
			html.append(" · Last: ").append(snapshot.getLastSwitchTicks()).append(" ticks / ")
				.append(snapshot.getLastSwitchPoints()).append(" pts");
		}
		html.append("</p>");

		// The start link requires at least two steps, editability and no rename in progress; in
		// every other inactive case, including a pending capture or rename, the greyed hint is
		// shown instead.
		if (active)
		{
			html.append(settingLink("session:toggle", "[STOP training]"));
		}
		else if (sequenceModel.size() >= 2 && editable && renameIndex < 0)
		{
			html.append(settingLink("session:toggle", "[START training]"));
		}
		else
		{
			html.append("<font color=\"#777777\">[Add at least two sets to start]</font>");
		}
		return html.append("</body></html>").toString();
	}

	public void activateSettingsAction(String action)
	{
		// Closing the settings window abandons any rename, the same as the cancel link; exact
		// action names are tested before the prefix matches below.
		if ("closed".equals(action) || "rename-cancel".equals(action))
		{
			cancelRename();
		}
		else if ("capture".equals(action))
		{
			captureEquipment(false, -1);
		}
		else if ("session:toggle".equals(action))
		{
			if (session.getSnapshot().isActive())
			{
				plugin.stopGearSwitchTrainingSession();
			}
			else
			{
				startTraining();
			}
			refresh();
		}
		else if ("rename-save".equals(action))
		{
			// The draft is trimmed only for this check; renameStep stores it untrimmed.
			if (renameIndex < 0 || renameDraft.trim().isEmpty())
			{
				setSequenceMessage("Enter a name first.");
			}
			else
			{
				// Rename mode is left only after a non-blank draft was submitted, so an empty
				// Enter keeps the prompt open.
				renameStep(renameIndex, renameDraft);
				cancelRename();
			}
		}
		else if (action.startsWith("duration:"))
		{
			// Only the text after the prefix is passed on as the delta.
			adjustSetting("gearSwitchSessionMinutes", action.substring("duration:".length()), 10, 1, 60);
		}
		else if (action.startsWith("threshold:") || action.startsWith("points:"))
		{
			adjustScoreSetting(action);
		}
		else if ("cue:go".equals(action) || "cue:stop".equals(action))
		{
			String key = "cue:go".equals(action) ? "gearSwitchGoCue" : "gearSwitchStopCue";
			// The cue is toggled by inverting the stored value rather than the checkbox state.
			boolean currentValue = plugin.getHelperValue(key, Boolean.class, false);
			plugin.setHelperOption(key, !currentValue);
		}
		else if (action.startsWith("rename:"))
		{
			int index = parseIndex(action.substring("rename:".length()));
			// Entering rename mode starts from an empty draft rather than the current name.
			if (!session.getSnapshot().isActive() && !capturePending && index >= 0 && index < sequenceModel.size())
			{
				renameIndex = index;
				renameDraft = "";
				setSequenceMessage(null);
			}
		}
		else if (action.startsWith("replace:"))
		{
			int index = parseIndex(action.substring("replace:".length()));
			// captureEquipment validates the index, so a malformed number becomes -1 and produces
			// the "Select a set to replace." message.
			captureEquipment(true, index);
		}
		else if (action.startsWith("remove:"))
		{
			// parseIndex returns -1 for malformed text, which removeStep reports as no selection.
			removeStep(parseIndex(action.substring("remove:".length())));
		}
	}

	public boolean handleSettingsKeyPressed(KeyEvent event)
	{
		// Outside rename mode the event is left for other handlers.
		if (renameIndex < 0)
		{
			return false;
		}
		// Every key is consumed during a rename, so no other handler sees it.
		if (event.getKeyCode() == KeyEvent.VK_ESCAPE)
		{
			cancelRename();
		}
		else if (event.getKeyCode() == KeyEvent.VK_ENTER)
		{
			// Enter goes through the same path as the Save link.
			activateSettingsAction("rename-save");
		}
		else if (event.getKeyCode() == KeyEvent.VK_BACK_SPACE && !renameDraft.isEmpty())
		{
			renameDraft = renameDraft.substring(0, renameDraft.length() - 1);
		}
		event.consume();
		// The settings window is redrawn so the updated draft shows at once.
		plugin.refreshHelperSettingsWindow("gearSwitchTraining");
		return true;
	}

	public boolean handleSettingsKeyTyped(KeyEvent event)
	{
		if (renameIndex < 0)
		{
			return false;
		}
		char character = event.getKeyChar();
		// Control characters such as backspace and enter also arrive here and are skipped, since
		// the pressed handler deals with them.
		if (!Character.isISOControl(character) && renameDraft.length() < 40)
		{
			renameDraft += character;
		}
		event.consume();
		plugin.refreshHelperSettingsWindow("gearSwitchTraining");
		return true;
	}

	public boolean handleSettingsKeyReleased(KeyEvent event)
	{
		if (renameIndex < 0)
		{
			return false;
		}
		// Releases are consumed as well, matching the pressed and typed handlers during a rename.
		event.consume();
		return true;
	}

	public void cancelSettingsKeyCapture()
	{
		// The window is only refreshed when a rename was actually in progress.
		if (renameIndex >= 0)
		{
			cancelRename();
			plugin.refreshHelperSettingsWindow("gearSwitchTraining");
		}
	}

	private void cancelRename()
	{
		renameIndex = -1;
		renameDraft = "";
	}

	private void adjustScoreSetting(String action)
	{
		// E.g. "threshold:1:-1" splits into three parts; index 1 selects gearSwitchThreshold2Ticks
		// with fallback 2.
		String[] parts = action.split(":");
		if (parts.length != 3)
		{
			return;
		}
		int index = parseIndex(parts[1]);
		if (index < 0 || index > 2)
		{
			return;
		}
		String[] thresholdKeys = {"gearSwitchThreshold1Ticks", "gearSwitchThreshold2Ticks", "gearSwitchThreshold3Ticks"};
		String[] pointKeys = {"gearSwitchPoints1", "gearSwitchPoints2", "gearSwitchPoints3"};
		if ("threshold".equals(parts[0]))
		{
			// The fallback index + 1 gives 1, 2 and 3, matching the threshold spinner defaults.
			adjustSetting(thresholdKeys[index], parts[2], index + 1, 1, 20);
		}
		else
		{
			int[] defaults = {100, 50, 25};
			adjustSetting(pointKeys[index], parts[2], defaults[index], 0, 1000);
		}
	}

	private void adjustSetting(String key, String deltaText, int fallback, int min, int max)
	{
		// A delta that is not an integer leaves the option unchanged.
		int delta;
		try
		{
			delta = Integer.parseInt(deltaText);
		}
		catch (NumberFormatException exception)
		{
			return;
		}
		int current = plugin.getHelperValue(key, Integer.class, fallback);
		// The sum is clamped, e.g. a stored 1 with delta -1 stays 1, and a stored 10 with delta -1
		// becomes 9.
		plugin.setHelperOption(key, Math.max(min, Math.min(max, current + delta)));
	}

	private int setting(String key, int fallback, int min, int max)
	{
		int value = plugin.getHelperValue(key, Integer.class, fallback);
		return Math.max(min, Math.min(max, value));
	}

	/**
	 * Malformed text yields -1, which every caller treats as an invalid index.
	 */
	private static int parseIndex(String value)
	{
		try
		{
			return Integer.parseInt(value);
		}
		catch (NumberFormatException exception)
		{
			return -1;
		}
	}

	private static String settingLink(String action, String label)
	{
		// The action text follows the helper id after the slash, as activateSettingsAction expects
		// it.
		return "<a href=\"essentialsplus-helper:gearSwitchTraining/" + action + "\">" + label + "</a>";
	}

	private static String escapeHtml(String value)
	{
		if (value == null)
		{
			return "";
		}
		// The ampersand is replaced first so the entities added afterwards are not escaped a
		// second time.
		return value.replace("&", "&amp;")
			.replace("<", "&lt;")
			.replace(">", "&gt;")
			.replace("\"", "&quot;");
	}

	public void setActive(boolean active)
	{
		if (active)
		{
			// The timer is started only once however many times the panel is shown, and an
			// immediate refresh avoids waiting for the first tick.
			if (!refreshTimer.isRunning())
			{
				refreshTimer.start();
			}
			refresh();
		}
		else
		{
			// While hidden, no status updates run.
			refreshTimer.stop();
		}
	}

	public void dispose()
	{
		refreshTimer.stop();
	}

	private void bind(JSpinner spinner, String key)
	{
		// Each user change to the spinner is saved under its key unless refresh() is the one
		// changing it.
		spinner.addChangeListener(event ->
			{
				if (!refreshing)
				{
					save(key, spinner.getValue());
				}
			});
	}

	private void save(String key, Object value)
	{
		// Checked here as well so the checkbox listeners follow the same rule.
		if (!refreshing)
		{
			plugin.setHelperOption(key, value);
		}
	}

	private void setValue(JSpinner spinner, String key, int fallback, int min, int max)
	{
		int value = plugin.getHelperValue(key, Integer.class, fallback);
		// The clamp keeps the spinner within its own range even when the stored value is out of
		// range.
		spinner.setValue(Math.max(min, Math.min(max, value)));
	}

	private static JPanel settingRow(String label, JComponent control, String suffix)
	{
		JPanel row = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 0));
		row.setOpaque(false);
		row.setAlignmentX(LEFT_ALIGNMENT);
		JLabel text = new JLabel(label);
		text.setFont(FontManager.getRunescapeSmallFont());
		text.setForeground(Ui.TEXT);
		row.add(text);
		row.add(control);
		if (!suffix.isEmpty())
		{
			JLabel unit = new JLabel(suffix);
			unit.setFont(FontManager.getRunescapeSmallFont());
			unit.setForeground(Ui.MUTED);
			row.add(unit);
		}
		return row;
	}

	private static JPanel scoreRow(String label, JSpinner ticks, JSpinner points)
	{
		JPanel row = new JPanel(new FlowLayout(FlowLayout.LEFT, 3, 0));
		row.setOpaque(false);
		row.setAlignmentX(LEFT_ALIGNMENT);
		JLabel title = new JLabel(label + " ≤");
		title.setFont(FontManager.getRunescapeSmallFont());
		title.setForeground(Ui.TEXT);
		row.add(title);
		row.add(ticks);
		JLabel tickUnit = new JLabel("ticks →");
		tickUnit.setFont(FontManager.getRunescapeSmallFont());
		tickUnit.setForeground(Ui.MUTED);
		row.add(tickUnit);
		row.add(points);
		JLabel pointUnit = new JLabel("pts");
		pointUnit.setFont(FontManager.getRunescapeSmallFont());
		pointUnit.setForeground(Ui.MUTED);
		row.add(pointUnit);
		return row;
	}

	private static JSpinner spinner(int value, int min, int max)
	{
		JSpinner spinner = new JSpinner(new SpinnerNumberModel(value, min, max, 1));
		spinner.setPreferredSize(new Dimension(58, 22));
		spinner.setToolTipText("Changes apply to this helper's scoring settings.");
		return spinner;
	}

	private static String formatTime(long milliseconds)
	{
		// Values are shown as minutes and seconds, e.g. 90500 ms becomes 90 s and "01:30";
		// negative values show as 00:00.
		long totalSeconds = Math.max(0, milliseconds / 1000);
		return String.format(Locale.ROOT, "%02d:%02d", totalSeconds / 60, totalSeconds % 60);
	}
}
