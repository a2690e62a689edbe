/*
 * Provider for widget subtype 1, matching only actions ending in ST1.
 */
package lorsalor.budgetcontrol;

public class BudgetControlWidgetProvider1 extends BudgetControlWidgetProvider {

	@Override
	public String getCls() {
		return BudgetControlWidgetProvider1.class.getName();
	}

	@Override
	public int getWidgetSubType() {
		return 1;
	}

	@Override
	public Class<?> getClsClass() {
		return BudgetControlWidgetProvider1.class;
	}

}
