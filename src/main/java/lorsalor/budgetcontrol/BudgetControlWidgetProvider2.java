/*
 * Provider for widget subtype 2, matching only actions ending in ST2.
 */
package lorsalor.budgetcontrol;

public class BudgetControlWidgetProvider2 extends BudgetControlWidgetProvider {

	@Override
	public String getCls() {
		return BudgetControlWidgetProvider2.class.getName();
	}

	@Override
	public int getWidgetSubType() {
		return 2;
	}

	@Override
	public Class<?> getClsClass() {
		return BudgetControlWidgetProvider2.class;
	}

}
