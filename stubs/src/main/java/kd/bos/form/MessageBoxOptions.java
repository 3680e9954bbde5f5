// Stand-in for the platform's message box button sets.
package kd.bos.form;

public enum MessageBoxOptions {
    OK, OKCancel
}
