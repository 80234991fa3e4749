/*
 * Builds a CommandTable of named hex command strings for one DeviceModel. The model's branch
 * creates the table and adds its own entries, then six shared query entries are put into the table
 * before it is returned. Only the TY_71142 table holds all five entries that CommandTableImpl
 * needs to apply a command format. TY_71143 and Empty tables lack some of them, so
 * setCommandFormat on those tables returns false.
 */
package com.cylalix.device.command;

public class CommandFactory {
	public static CommandTable createCommandTable(DeviceModel model) {

		CommandTable table = null;
		// A null model matches no branch and leaves table null, so the first shared putCommand
		// below throws NullPointerException.
		if (model == DeviceModel.Empty) {
			table = new CommandTableImpl();
		} else if (model == DeviceModel.TY_71142) {
			// Each value here is ten hex characters. applyCommandFormat may later replace
			// characters 2–4 of SWIPE_CARD, INPUT_PIN, GETPIN_WITHPINBLOCK, CALCULATEMAC and
			// UPDATE_MAINKEY.
			table = new CommandTableImpl();
			table.putCommand("DISCONN_DEVICE", "F0CD000000");
			table.putCommand("SET_DEVICENAME", "F0CE000000");
			table.putCommand("SET_DEVICEMAC", "F0CE010006");
			table.putCommand("QUERY_BATCHNUM_FLOWNUM", "F0A400FF00");
			table.putCommand("QUERY_WORKKEYS_UPDATED", "F0FF000000");
			table.putCommand("QUERY_MAINKEY_UPDATED", "F0FF000100");
			table.putCommand("QUERY_DEVICESN", "FE01010600");
			table.putCommand("QUERY_DEVICECSN", "F0B0000000");
			table.putCommand("QUERY_DEVICESUBAPPPARAMS", "F08A010000");
			table.putCommand("QUERY_MERNUM_TERNUM", "F0B0010000");
			table.putCommand("QUERY_USERDEFINEDINFO", "F0EC000000");
			table.putCommand("UPDATE_AID", "F0A3000000");
			table.putCommand("UPDATE_RID", "F0A3010000");
			table.putCommand("UPDATE_TERMERNUM", "F0F8000017");
			table.putCommand("UPDATE_BATCHFLOWNUM", "F0A401FF06");
			table.putCommand("UPDATE_USERDEFINEDINFO", "F0EC000100");
			table.putCommand("UPDATE_DEVICESUBAPPPARAMS", "F08A000097");
			table.putCommand("UPDATE_MAINKEY", "F0EB000014");
			table.putCommand("UPDATE_TRANSKEY", "F0ED000010");
			table.putCommand("UPDATE_TDK", "F0A5020014");
			table.putCommand("UPDATE_PIK", "F0A5030014");
			table.putCommand("UPDATE_MAK", "F0A5040014");
			table.putCommand("CALCULATEMAC", "F0A6000000");
			table.putCommand("TRADE_RESPONSE", "F0D300000E");
			table.putCommand("SWIPE_CARD", "F0F000000E");
			table.putCommand("QUERY_POWER", "F0A0000000");
			table.putCommand("INPUT_PIN", "F0F1000000");
			table.putCommand("GETPIN_WITHPINBLOCK", "F0F100FF00");
			table.putCommand("INPUT_AUDIOPIN", "F0F5000108");
			table.putCommand("CONFIRM_TRANSACTION", "F0D4000000");
			table.putCommand("PRINT_SALES_SLIP", "F032000000");
			table.putCommand("GET_AMOUNT_OF_UNPRINTED", "F036000000");
			table.putCommand("REPRINT_SALES_SLIP", "F032000100");
			table.putCommand("PRINT_CHARACTERIZED_SALES_SLIP", "F033000000");
			table.putCommand("GET_PRINTER_PARAMS", "F034010000");
			table.putCommand("SET_PRINTER_PARAMS", "F034000000");
			table.putCommand("RESET_PRINTER_PARAMS", "F034000000");
			table.putCommand("GET_DEVICE_INFO", "FE01010A00");
		} else if (model == DeviceModel.TY_71143) {
			table = new CommandTableImpl();
			table.putCommand("SWIPE_CARD", "F0E1000000");
			table.putCommand("QUERY_POWER", "F0E2000000");
			table.putCommand("INPUT_PIN", "F0E3000000");
		}
		
		// These puts run after the model branch, so a model entry under one of these keys would be
		// replaced by the value here. No model above currently uses these keys.
		table.putCommand("QUERY_DEVICEPN", "FE01010300");
		table.putCommand("QUERY_DEVICEVERSION", "FE01010400");
		table.putCommand("QUERY_HARDWAREVERSION", "FE01010500");
		table.putCommand("GET_KSN_INFO", "F06C000000");
		table.putCommand("QUERY_DEVICEKSN", "FE01010900");
		table.putCommand("QUERY_DEVICESUBVERSION", "F000010100");
		return table;
	}
}
