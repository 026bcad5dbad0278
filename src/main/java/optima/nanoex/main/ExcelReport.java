/*
 * Writes one measurement session to an .xls spreadsheet with the jxl library, reading static lists
 * held by Download. The first DetailData entry supplies mode and unit, the CData entry at filePos
 * supplies the file name, and each DetailData entry becomes one table row. The single method first
 * builds five cell formats and then fills a fixed grid: a merged title in row 0, caption/value
 * pairs in rows 4 to 8, section headings, a column header at row 14 and data rows from row 15
 * down. Nothing reaches the file until write() is called, and close() then ends the workbook.
 */
package optima.nanoex.main;

import android.content.Context;
import android.text.format.DateFormat;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.List;

import jxl.Workbook;
import jxl.format.Alignment;
import jxl.format.Border;
import jxl.format.BorderLineStyle;
import jxl.format.UnderlineStyle;
import jxl.format.VerticalAlignment;
import jxl.write.Colour;
import jxl.write.Label;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;
import jxl.write.biff.RowsExceededException;

public class ExcelReport { 
	/**
	 * Callers must have filled Download.dlist with at least one entry and Download.alist with an
	 * entry at index filePos. Otherwise get() throws IndexOutOfBoundsException before any file is
	 * created. The jxl exceptions are passed on to the caller unhandled.
	 */
	public static void makeExcel(Context context, String strpath, String selectedFolder, String title, String company, String department, String person, String etc, int filePos) throws IOException, RowsExceededException, WriteException{
		List<DetailData> list = Download.dlist;
		List<CData> lists = Download.alist;
		DetailData detail = list.get(0);
		CData cItem = lists.get(filePos);
		Calendar cal = Calendar.getInstance();
    	// The workbook goes into a subfolder named after selectedFolder and takes that same name,
    	// so selectedFolder "S1" under strpath "/x" gives "/x/S1/S1.xls".
    	File f = new File(strpath + File.separator + selectedFolder + "/" + selectedFolder + ".xls");
        WritableWorkbook wb = Workbook.createWorkbook(f);
		// One sheet at index 0 holds the whole report.
		WritableSheet sh = wb.createSheet("NanoEX Result",0);
		
		//Style
		WritableFont arial20font =  new WritableFont(WritableFont.ARIAL, 20, WritableFont.BOLD, false, UnderlineStyle.NO_UNDERLINE, Colour.WHITE);		
		WritableFont arial15font = new WritableFont(WritableFont.ARIAL, 15, WritableFont.NO_BOLD, false, UnderlineStyle.NO_UNDERLINE, Colour.BLACK);
		WritableFont arial10font = new WritableFont(WritableFont.ARIAL, 10, WritableFont.NO_BOLD, false, UnderlineStyle.NO_UNDERLINE, Colour.BLACK);
		// Title cells use white bold 20-point text on a blue-grey fill, and the fill keeps the
		// white text readable.
		WritableCellFormat titleFormat = new WritableCellFormat(arial20font);
        titleFormat.setAlignment(Alignment.CENTRE);
        titleFormat.setVerticalAlignment(VerticalAlignment.CENTRE);
        titleFormat.setBorder(Border.ALL, BorderLineStyle.THIN);
        titleFormat.setBackground(Colour.BLUE_GREY);
        
		// Section headings are 15-point black text, left-aligned.
		WritableCellFormat headingFormat = new WritableCellFormat(arial15font);
        headingFormat.setAlignment(Alignment.LEFT);
        headingFormat.setBorder(Border.ALL, BorderLineStyle.THIN);
        headingFormat.setVerticalAlignment(VerticalAlignment.CENTRE);
        headingFormat.setBackground(Colour.WHITE);

        WritableCellFormat valueFormat = new WritableCellFormat(arial10font);
        valueFormat.setAlignment(Alignment.LEFT);
        valueFormat.setBorder(Border.ALL, BorderLineStyle.THIN);
        valueFormat.setVerticalAlignment(VerticalAlignment.CENTRE);
        valueFormat.setBackground(Colour.WHITE);
        
        // Grey centred cells are captions and column headers. White left-aligned cells
        // (valueFormat) hold the header values, and white centred cells (dataFormat) hold data.
        WritableCellFormat captionFormat = new WritableCellFormat(arial10font);
        captionFormat.setAlignment(Alignment.CENTRE);
        captionFormat.setBorder(Border.ALL, BorderLineStyle.THIN);
        captionFormat.setVerticalAlignment(VerticalAlignment.CENTRE);
        captionFormat.setBackground(Colour.GRAY_25);
        
        WritableCellFormat dataFormat = new WritableCellFormat(arial10font);
        dataFormat.setAlignment(Alignment.CENTRE);
        dataFormat.setBorder(Border.ALL, BorderLineStyle.THIN);
        dataFormat.setVerticalAlignment(VerticalAlignment.CENTRE);
        dataFormat.setBackground(Colour.WHITE);
        

		//Start Export
		//Title Input
        sh.mergeCells(0, 0, 7, 0);
        // Row heights are in twentieths of a point, so 800 makes the title row 40 points tall, and
        // the 500 used below gives 25-point rows.
        sh.setRowView(0, 800);
        Label labelTitle = new Label(0, 0, title, titleFormat);
        sh.addCell(labelTitle); //Label add sheet
        
        sh.mergeCells(0, 2, 7, 2);
        String strExperiment = " ● " + context.getString(R.string.experiment);
        Label labelExperiment = new Label(0, 2, strExperiment, headingFormat);
        sh.addCell(labelExperiment);
        sh.setRowView(2, 500);
        
        // Each header line is a caption spanning two columns followed by a value spanning the next
        // two. Rows 4 to 8 hold the left pairs in columns 0 to 3, and the right pairs are added
        // later in columns 4 to 7 on the same rows.
        sh.mergeCells(0, 4, 1, 4);
        String strfileName = context.getString(R.string.file_name);
        Label labelfileName = new Label(0, 4, strfileName, captionFormat);
        sh.addCell(labelfileName);
        sh.setRowView(4, 500);
        
        sh.mergeCells(2, 4, 3, 4);
        // The value comes from the selected CData entry, with ".txt" removed from its time part,
        // so a time of "1030.txt" prints as "1030".
        String strfileName1 = cItem.getMode() + " " + cItem.getDate() + " " + cItem.getTime().replace(".txt", "");
        Label labelfileName1 = new Label(2, 4, strfileName1, valueFormat);
        sh.addCell(labelfileName1);
        sh.setRowView(4, 500);
        
        sh.mergeCells(0, 5, 1, 5);
        String strMode = context.getString(R.string.mode);
        Label labelMode = new Label(0, 5, strMode, captionFormat);
        sh.addCell(labelMode);
        sh.setRowView(5, 500);
        
        sh.mergeCells(2, 5, 3, 5);
        // Mode and unit are taken from the first detail entry only; values on later entries are
        // not shown in the header.
        String strMode1 = detail.getMode();
        Label labelMode1 = new Label(2, 5, strMode1, valueFormat);
        sh.addCell(labelMode1);
        sh.setRowView(5, 500);
        
        sh.mergeCells(0, 6, 1, 6);
        String strUnit = context.getString(R.string.unit);
        Label labelUnit = new Label(0, 6, strUnit, captionFormat);
        sh.addCell(labelUnit);
        sh.setRowView(6, 500);
        
        sh.mergeCells(2, 6, 3, 6);
        String strUnit1 = detail.getUnit();
        Label labelUnit1 = new Label(2, 6, strUnit1, valueFormat);
        sh.addCell(labelUnit1);
        sh.setRowView(6, 500);
        
        sh.mergeCells(0, 7, 1, 7);
        String strDate = context.getString(R.string.current_date);
        Label labelDate = new Label(0, 7, strDate, captionFormat);
        sh.addCell(labelDate);
        sh.setRowView(7, 500);
        
        sh.mergeCells(2, 7, 3, 7);
        // Date and time are read from cal, which was created when the method started, so they
        // record when the report was made rather than any time stored in the data.
        String strDate1 = DateFormat.format("yyyy-MM-dd", cal).toString();
        Label labelDate1 = new Label(2, 7, strDate1, valueFormat);
        sh.addCell(labelDate1);
        sh.setRowView(7, 500);
        
        sh.mergeCells(0, 8, 1, 8);
        String strTime = context.getString(R.string.current_time);
        Label labelTime = new Label(0, 8, strTime, captionFormat);
        sh.addCell(labelTime);
        sh.setRowView(8, 500);
        
        sh.mergeCells(2, 8, 3, 8);
        // "HH" is the 24-hour hour, so afternoon times are not taken for morning ones.
        String strTime1 = DateFormat.format("HH:mm", cal).toString();
        Label labelTime1 = new Label(2, 8, strTime1, valueFormat);
        sh.addCell(labelTime1);
        sh.setRowView(8, 500);

        sh.mergeCells(4, 4, 5, 4);
        String strEquipment = context.getString(R.string.analysis_equipment);
        Label labelEquipment = new Label(4, 4, strEquipment, captionFormat);
        sh.addCell(labelEquipment);
        sh.setRowView(4, 500);
        
        sh.mergeCells(6, 4, 7, 4);
        // The equipment value is a fixed string and is not read from the data.
        String strEquipment1 = "Nano Q";
        Label labelEquipment1 = new Label(6, 4, strEquipment1, valueFormat);
        sh.addCell(labelEquipment1);
        sh.setRowView(4, 500);
        
        sh.mergeCells(4, 5, 5, 5);
        String strCompany = context.getString(R.string.company);
        Label labelCompany = new Label(4, 5, strCompany, captionFormat);
        sh.addCell(labelCompany);
        sh.setRowView(5, 500);
        
        sh.mergeCells(6, 5, 7, 5);
        // The right-hand values are the caller's arguments, written unchanged.
        String strCompany1 = company;
        Label labelCompany1 = new Label(6, 5, strCompany1, valueFormat);
        sh.addCell(labelCompany1);
        sh.setRowView(5, 500);
        
        sh.mergeCells(4, 6, 5, 6);
        String strDepatment = context.getString(R.string.depatment);
        Label labelDepatment = new Label(4, 6, strDepatment, captionFormat);
        sh.addCell(labelDepatment);
        sh.setRowView(6, 500);
        
        sh.mergeCells(6, 6, 7, 6);
        String strDepatment1 = department;
        Label labelDepatment1 = new Label(6, 6, strDepatment1, valueFormat);
        sh.addCell(labelDepatment1);
        sh.setRowView(6, 500);
       
        sh.mergeCells(4, 7, 5, 7);
        String strPerson = context.getString(R.string.person_in_charge);
        Label labelPerson = new Label(4, 7, strPerson, captionFormat);
        sh.addCell(labelPerson);
        sh.setRowView(7, 500);
        
        sh.mergeCells(6, 7, 7, 7);
        String strPerson1 = person;
        Label labelPerson1 = new Label(6, 7, strPerson1, valueFormat);
        sh.addCell(labelPerson1);
        sh.setRowView(7, 500);
       
        sh.mergeCells(4, 8, 5, 8);
        String strETC = context.getString(R.string.etc);
        Label labelETC = new Label(4, 8, strETC, captionFormat);
        sh.addCell(labelETC);
        sh.setRowView(8, 500);
        
        sh.mergeCells(6, 8, 7, 8);
        String strETC1 = etc;
        Label labelETC1 = new Label(6, 8, strETC1, valueFormat);
        sh.addCell(labelETC1);
        sh.setRowView(8, 500);
        
        sh.mergeCells(0, 10, 7, 10);
        String strResultOfMassage = context.getString(R.string.result_of_massage);
        Label labelResultOfMassage = new Label(0, 10, strResultOfMassage, headingFormat);
        sh.addCell(labelResultOfMassage);
        sh.setRowView(10, 500);
        
        sh.mergeCells(0, 12, 7, 12);
        String strMeasureOfDataTable = " ● " + context.getString(R.string.measure_data_table);
        Label labelMeasureOfDataTable = new Label(0, 12, strMeasureOfDataTable, headingFormat);
        sh.addCell(labelMeasureOfDataTable);
        sh.setRowView(12, 500);
        
        // In the column header row 14, columns 0 to 5 get one cell each. The time header spans
        // columns 6 and 7, matching the merge made on every data row. These captions come from
        // Common, not from string resources.
        sh.mergeCells(0, 14, 0, 14);
        String strNo = Common.strNo;
        Label labelNo = new Label(0, 14, strNo, captionFormat);
        sh.addCell(labelNo);
        sh.setRowView(14, 500);
        
        sh.mergeCells(1, 14, 1, 14);
        String strConc = Common.strConc;
        Label labelConc = new Label(1, 14, strConc, captionFormat);
        sh.addCell(labelConc);
        sh.setRowView(14, 500);
        
        sh.mergeCells(2, 14, 2, 14);
        String strA260A280 = Common.strA260A280;
        Label labelA260A280 = new Label(2, 14, strA260A280, captionFormat);
        sh.addCell(labelA260A280);
        sh.setRowView(14, 500);
        
        sh.mergeCells(3, 14, 3, 14);
        String strA260 = Common.strA260;
        Label labelA260 = new Label(3, 14, strA260, captionFormat);
        sh.addCell(labelA260);
        sh.setRowView(14, 500);
        
        sh.mergeCells(4, 14, 4, 14);
        String strA280 = Common.strA280;
        Label labelA280 = new Label(4, 14, strA280, captionFormat);
        sh.addCell(labelA280);
        sh.setRowView(14, 500);
        
        sh.mergeCells(5, 14, 5, 14);
        String strA360 = Common.strA360;
        Label labelA360 = new Label(5, 14, strA360, captionFormat);
        sh.addCell(labelA360);
        sh.setRowView(14, 500);
        
        sh.mergeCells(6, 14, 7, 14);
        String strTime2 = Common.strTime;
        Label labelTime2 = new Label(6, 14, strTime2, captionFormat);
        sh.addCell(labelTime2);
        sh.setRowView(14, 500);

        // j starts at the header row and is incremented before writing, so entry i lands on row 15
        // + i; three entries fill rows 15, 16 and 17. An empty list cannot reach this loop,
        // because get(0) above has already thrown.
        int i=0, j = 14;
        while(list.size() > i){
        	DetailData row = list.get(i);
        	++j;
        	
            // Columns 6 and 7 are merged on each row so the time cell lines up under the
            // two-column time header.
            sh.mergeCells(6, j, 7, j);
            // Each value is written as a text Label, so the numbers are stored as strings, not
            // numeric cells.
            Label label0 = new Label(0, j, row.getId(), dataFormat); 
            sh.addCell(label0); 
            
            Label label1 = new Label(1, j, row.getConc(), dataFormat); 
            sh.addCell(label1); 
            
            Label label2 = new Label(2, j, row.getRatio(), dataFormat); 
            sh.addCell(label2);  
            
            Label label3 = new Label(3, j, row.gets260(), dataFormat); 
            sh.addCell(label3);  
            
            Label label4 = new Label(4, j, row.gets280(), dataFormat); 
            sh.addCell(label4);  

            Label label5 = new Label(5, j, row.gets360(), dataFormat); 
            sh.addCell(label5);  
            
            Label label6 = new Label(6, j, row.getTime(), dataFormat); 
            sh.addCell(label6); 
            
            i++;
        }
        // write() saves the whole built workbook to f, and close() must follow to finish the file
        // and release it.
        wb.write();
        wb.close();
	}  
}
