/*
 * Builds a single HTML page summarizing one saved measurement from data that Download has already
 * loaded into its static lists. The page has a title bar and two side-by-side info tables. The
 * left table holds experiment details and the right table holds lab details from the caller's
 * arguments. Below them is a full-width table with one row per measurement record. The page is
 * returned as one string, and nothing is written to disk here.
 */
package optima.nanoex.main;

import android.content.Context;
import android.text.format.DateFormat;

import java.util.Calendar;
import java.util.List;

/**
 * Stateless helper with a single static entry point; it reads shared state from Download but never
 * modifies it.
 */
public class HtmlReport {
	/**
	 * The number argument indexes Download.alist to choose which file entry labels the report. The
	 * free-text arguments are concatenated into the markup exactly as given. Download.dlist must
	 * already hold the records of that same measurement, because this method does not check that
	 * the two lists match.
	 */
	public static String makeReport(Context context, String title, String company, String department, String person, String etc, int number) {
		List<DetailData> list = Download.dlist;
		List<CData> alist = Download.alist;
		// An index outside the bounds of alist throws IndexOutOfBoundsException here, before any
		// HTML is built.
		CData cdata = alist.get(number);
	
		// A single Calendar instance feeds both the date row and the time row, so the two always
		// describe the same moment, the moment the report is generated.
		Calendar calendar = Calendar.getInstance();

		// Lines are appended without newline characters, so the returned HTML is one long line.
		// Browsers ignore this, but it matters if the output is ever diffed or parsed line by
		// line.
		StringBuffer report_data = new StringBuffer();
		// Mode and unit are read only from the first record and assumed to hold for every row. An
		// empty dlist throws IndexOutOfBoundsException at this point.
		DetailData data = list.get(0);
		
		report_data.append("<html>");
		report_data.append("<head>");
		report_data.append("		<title>NanoEX Report</title>");
		report_data.append("		<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\">");
		report_data.append("		<style type=\"text/css\">");
		report_data.append("			<!--");
		report_data.append("			.title {  font-family: Arial, Helvetica, sans-serif; font-size: 20pt; font-style: normal; font-weight: bold; color: #000066}");
		report_data.append("			.heading { font-family: Arial, Helvetica, sans-serif; font-size: 15pt; color: #000000; font-weight: bold}");
		report_data.append("			.table_heading { text-align: center; font-family: Arial, Helvetica, sans-serif; font-size: 13pt; color: #000000; font-weight: bold}");
		report_data.append("			.text {  font-family: Arial, Helvetica, sans-serif; font-size: 11pt; color: #000000; font-weight: normal}");
		report_data.append("			-->");
		report_data.append("		</style>");
		report_data.append("</head>");

		report_data.append("<body bgcolor=\"#FFFFFF\" text=\"#000000\" leftmargin=\"10\" topmargin=\"10\" class=\"text\">");
		
		report_data.append("		<table width=\"800\" align=\"center\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\">");
		report_data.append("		<tr><td colspan=\"2\" height=\"60\" class=\"title\" align=\"center\" valign=\"center\"> "+title+" </td></tr>");
		
		report_data.append("		<tr>");
		report_data.append("		<td valign=\"top\">");
		report_data.append("			<table width=\"400\" align=\"center\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\">");
		report_data.append("			<tr><td height=\"70\" colspan=\"2\" class=\"heading\" align=\"left\" valign=\"center\"> <li>"+context.getString(R.string.experiment)+"</li> </td></tr>");
		report_data.append("			<tr>");
		report_data.append("			<td>");
		report_data.append("				<table width=\"100%\" border=\"1\" cellpadding=\"0\" cellspacing=\"0\">");

		// The file-name cell joins mode, date and time with spaces and strips ".txt" from the time
		// part. For example, a time string "153000.txt" is shown as "153000".
		report_data.append("					<tr height=\"30\"><td class=\"table_heading\" width=\"50%\" bgcolor=\"#eeeeee\">"+context.getString(R.string.file_name)+"</td><td class=\"text\" width=\"50%\" bgcolor=\"#FFFFFF\">&nbsp;"+cdata.getMode()+" "+cdata.getDate()+" "+cdata.getTime().replace(".txt", "")+"</td></tr>");
		report_data.append("					<tr height=\"30\"><td class=\"table_heading\" width=\"50%\" bgcolor=\"#eeeeee\">"+context.getString(R.string.mode)+"</td><td class=\"text\" width=\"50%\" bgcolor=\"#FFFFFF\">&nbsp;"+data.getMode()+"</td></tr>");
		report_data.append("					<tr height=\"30\"><td class=\"table_heading\" width=\"50%\" bgcolor=\"#eeeeee\">"+context.getString(R.string.unit)+"</td><td class=\"text\" width=\"50%\" bgcolor=\"#FFFFFF\">&nbsp;"+data.getUnit()+"</td></tr>");
		// In the format patterns, HH gives a 24-hour clock and mm gives minutes, so this row and
		// the next yield strings like "14:05".
		report_data.append("					<tr height=\"30\"><td class=\"table_heading\" width=\"50%\" bgcolor=\"#eeeeee\">"+context.getString(R.string.current_date)+"</td><td class=\"text\" width=\"50%\" bgcolor=\"#FFFFFF\">&nbsp;"+DateFormat.format("yyyy-MM-dd", calendar)+"</td></tr>");
		report_data.append("					<tr height=\"30\"><td class=\"table_heading\" width=\"50%\" bgcolor=\"#eeeeee\">"+context.getString(R.string.current_time)+"</td><td class=\"text\" width=\"50%\" bgcolor=\"#FFFFFF\">&nbsp;"+DateFormat.format("HH:mm", calendar)+"</td></tr>");
		report_data.append("				</table>");
		report_data.append("				<hr width=\"100%\" align=\"left\">");
		report_data.append("				<p class=\"text\">"+context.getString(R.string.result_of_massage)+"</p>");
		report_data.append("			</td>");
		report_data.append("			</tr>");
		report_data.append("			</table>");
		report_data.append("		</td>");
		
		report_data.append("		<td valign=\"top\">");
		report_data.append("			<table width=\"400\" align=\"center\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\">");
		// This row leaves the heading blank but keeps the left column's 70-pixel heading height,
		// so the right table begins level with the left one.
		report_data.append("			<tr><td height=\"70\" colspan=\"2\" class=\"heading\" align=\"left\" valign=\"center\"> &nbsp; </td></tr>");
		report_data.append("			<tr>");
		report_data.append("			<td>");
		report_data.append("				<table width=\"100%\" border=\"1\" cellpadding=\"0\" cellspacing=\"0\">");
		// The equipment name is fixed text, not taken from any argument or resource.
		report_data.append("					<tr height=\"30\"><td class=\"table_heading\" width=\"50%\" bgcolor=\"#eeeeee\">"+context.getString(R.string.analysis_equipment)+"</td><td class=\"text\" width=\"50%\" bgcolor=\"#FFFFFF\">&nbsp;NanoEX</td></tr>");
		report_data.append("					<tr height=\"30\"><td class=\"table_heading\" width=\"50%\" bgcolor=\"#eeeeee\">"+context.getString(R.string.company)+"</td><td class=\"text\" width=\"50%\" bgcolor=\"#FFFFFF\">&nbsp;"+company+"</td></tr>");
		report_data.append("					<tr height=\"30\"><td class=\"table_heading\" width=\"50%\" bgcolor=\"#eeeeee\">"+context.getString(R.string.depatment)+"</td><td class=\"text\" width=\"50%\" bgcolor=\"#FFFFFF\">&nbsp;"+department+"</td></tr>");
		report_data.append("					<tr height=\"30\"><td class=\"table_heading\" width=\"50%\" bgcolor=\"#eeeeee\">"+context.getString(R.string.person_in_charge)+"</td><td class=\"text\" width=\"50%\" bgcolor=\"#FFFFFF\">&nbsp;"+person+"</td></tr>");
		report_data.append("					<tr height=\"30\"><td class=\"table_heading\" width=\"50%\" bgcolor=\"#eeeeee\">"+context.getString(R.string.etc)+"</td><td class=\"text\" width=\"50%\" bgcolor=\"#FFFFFF\">&nbsp;"+etc+"</td></tr>");
		report_data.append("				</table>");
		report_data.append("				<hr width=\"100%\" align=\"left\">");
		report_data.append("			</td>");
		report_data.append("			</tr>");
		report_data.append("			</table>");
		report_data.append("		</td>");
		
		report_data.append("		<tr><td colspan=\"2\">");
		report_data.append("			<table width=\"100%\" align=\"center\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\">");
		// This heading introduces the per-record table whose column labels come from constants in
		// Common rather than from string resources.
		report_data.append("			<tr><td height=\"70\" colspan=\"5\" class=\"heading\" align=\"left\" valign=\"center\"> <li>"+context.getString(R.string.measure_data_table)+"</li> </td></tr>");
		report_data.append("			<tr>");
		report_data.append("			<td>");
		report_data.append("				<table width=\"100%\" border=\"1\" cellpadding=\"0\" cellspacing=\"0\">");
		report_data.append("					<tr height=\"50\">");
		// The seven header cells must stay in the same order as the seven data cells in the loop
		// below. Adding or moving a column means changing both places, or values will sit under
		// the wrong labels.
		report_data.append("					<td class=\"table_heading\" width=\"67\" bgcolor=\"#eeeeee\">&nbsp;&nbsp;"+Common.strNo+"&nbsp;&nbsp;</td>");
		report_data.append("					<td class=\"table_heading\" width=\"127\" bgcolor=\"#eeeeee\">&nbsp;&nbsp;"+Common.strConc+"&nbsp;&nbsp;</td>");
		report_data.append("					<td class=\"table_heading\" width=\"127\" bgcolor=\"#eeeeee\">&nbsp;&nbsp;"+Common.strA260A280+"&nbsp;&nbsp;</td>");
		report_data.append("					<td class=\"table_heading\" width=\"127\" bgcolor=\"#eeeeee\">&nbsp;&nbsp;"+Common.strA260+"&nbsp;&nbsp;</td>");
		report_data.append("					<td class=\"table_heading\" width=\"127\" bgcolor=\"#eeeeee\">&nbsp;&nbsp;"+Common.strA280+"&nbsp;&nbsp;</td>");
		report_data.append("					<td class=\"table_heading\" width=\"127\" bgcolor=\"#eeeeee\">&nbsp;&nbsp;"+Common.strA360+"&nbsp;&nbsp;</td>");
		report_data.append("					<td class=\"table_heading\" width=\"200\" bgcolor=\"#eeeeee\">&nbsp;&nbsp;"+Common.strTime+"&nbsp;&nbsp;</td>");
		report_data.append("					</tr>");	
		
		// Emits one row for each record in dlist, in list order, including the first record
		// already used above for mode and unit. Each value is inserted through its string
		// conversion with no number formatting.
		for(int i=0;i<list.size();i++){
			DetailData ddata = list.get(i);			
			report_data.append("					<tr height=\"40\">");
			report_data.append("					<td class=\"text\" align=\"center\" bgcolor=\"#FFFFFF\">"+ddata.getId()+"</td>");
			report_data.append("					<td class=\"text\" align=\"center\" bgcolor=\"#FFFFFF\">"+ddata.getConc()+"</td>");
			report_data.append("					<td class=\"text\" align=\"center\" bgcolor=\"#FFFFFF\">"+ddata.getRatio()+"</td>");
			report_data.append("					<td class=\"text\" align=\"center\" bgcolor=\"#FFFFFF\">"+ddata.gets260()+"</td>");
			report_data.append("					<td class=\"text\" align=\"center\" bgcolor=\"#FFFFFF\">"+ddata.gets280()+"</td>");
			report_data.append("					<td class=\"text\" align=\"center\" bgcolor=\"#FFFFFF\">"+ddata.gets360()+"</td>");
			report_data.append("					<td class=\"text\" align=\"center\" bgcolor=\"#FFFFFF\">"+ddata.getTime()+"</td>");
			report_data.append("					</tr>");	
		}
		
		report_data.append("				</table>");
		report_data.append("			</td>");
		report_data.append("			</tr>");
		report_data.append("			</table>");
		report_data.append("		</td></tr>");
		// Closes the outer 800-pixel layout table that holds the title, the two info columns and
		// the data table.
		report_data.append("		</table>");
		
		report_data.append("</body>");
		report_data.append("</html>");
		
		// The caller receives the finished HTML text and decides whether to display, save or share
		// it.
		return report_data.toString();
	}
}
