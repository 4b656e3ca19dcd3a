/*
 * Callback that applies one formatting change to a given run.
 */
package nl.talrivel.word.templater.process;

import org.apache.poi.xwpf.usermodel.XWPFRun;

interface RunEditor {

    void editRun(XWPFRun run);
}
