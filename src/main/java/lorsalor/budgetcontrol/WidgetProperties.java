/*
 * Plain holder, visible within the package, for a widget's class name and integer sub type.
 */
package lorsalor.budgetcontrol;

public class WidgetProperties {
	String className = "";
	int subType = 0;
}
