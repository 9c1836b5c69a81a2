/*
 * Loads text into a StringBuffer and walks it with a shared cursor, nFilePos. The text comes from
 * an asset through MSR (an encrypted copy is decrypted first with def.DecryptBuffer), from a
 * stream or from a byte array. Scenes start with '<', a number and optional '+'-separated
 * arguments. readScene finds a scene, fills arg with its arguments and moves the cursor to the
 * body, which readNextLine, readWholeSceneText or doAutoLineFeed then consume up to the next '<'.
 * The scanning loops are bounded by nTotalChar, so the loaders and editing methods keep it equal
 * to the buffer length.
 */
package velnerel.lib;

import android.graphics.Paint;
import android.util.Log;

import java.io.DataInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.Random;

import velnerel.game.ToyZ_Google.def;

public class TextFile
{
    /**
     * Indices into strType that choose the asset folder for read(int,int).
     */
    public static final int TEXT_DLG = 0;
    public static final int TEXT_STAGE = 1;

    /**
     * Folder prefixes; read(int,int) appends the file number, so TEXT_STAGE with fn 12 gives
     * "txtStage/12" before the extension is added.
     */
    public static String[] strType = {
        "txtDlg/",
        "txtStage/"
    };
    /**
     * Cursor into strText shared by the scan and read methods; set to 0 after each successful
     * load.
     */
    public int nFilePos;
    /**
     * Length of strText as the scanning loops see it; after an edit that skips updating it, those
     * loops stop short or run past the text.
     */
    public int nTotalChar;

    /**
     * When true, findScene returns the first matching scene; when false it collects every match in
     * arg and picks one at random.
     */
    boolean bQuickSearch = true;
    public StringBuffer strText = null;

    /**
     * Holds the numeric arguments of the current scene after readScene, and holds candidate
     * positions during a non-quick findScene; sized for at most 30 entries.
     */
    private long[] arg = new long[30];
    
    /**
     * Starts an empty buffer with the cursor and length at 0; setText relies on it to reset state.
     */
    public void create( )
    {
        strText = new StringBuffer( );
        nTotalChar = 0;
        nFilePos = 0;
    }

    /**
     * Reads a plain UTF-8 asset whole, taking is.available() as the full size and filling the
     * buffer with a single read. Any exception, including a missing file, is logged and returns
     * false without resetting the cursor.
     */
    private boolean read( String strFileName )
    {
        try {
            InputStream is = MSR.getInputStream( strFileName );
            int nLen = is.available( );
            byte[] buffer = new byte[nLen];
            is.read( buffer );
            is.close( );
            strText = new StringBuffer( new String( buffer, 0, nLen, "UTF-8" ) );
            // Line endings are normalized before getTextInfo, so the trailing-newline check only
            // has to look for '\n'.
            Dos2Unix( );
            getTextInfo( );
        }
        catch (Exception e) {
            Log.d( "TextFile", "Ooops .. Error openning file " + strFileName );
            return false;
        }
        nFilePos = 0;
        return true;        
    }
    
    /**
     * After deleteCharAt(pos) the '\n' of the pair sits at pos, so pos++ steps past it; "a\r\nb"
     * becomes "a\nb". A lone '\r' is kept.
     */
    public void Dos2Unix( )
    {
        int pos = 0;
        while( (pos = strText.indexOf("\r\n",pos)) >= 0) strText.deleteCharAt( pos++ );
    }
    
    /**
     * Tries the encrypted ".mtx" asset first and falls back to the plain ".txt" one, returning
     * false only if both fail; TEXT_DLG with 3 tries "txtDlg/3.mtx", then "txtDlg/3.txt". An nType
     * outside 0..1 throws from the array lookup.
     */
    public boolean read( int nType, int fn )
    {
        String longFN;        
        longFN = strType[nType];
        longFN += Integer.toString( fn );        
        if( readE( longFN + ".mtx" ) == false )
        {
        	return read( longFN + ".txt" );
        }
        return true;
    }

    private boolean readE( String strFileName )
    {
        try {
            InputStream is = MSR.getInputStream( strFileName );
            int nLen = is.available( );
            byte[] buffer = new byte[nLen];
            is.read( buffer );
            is.close( );
            // Decryption works in place on the raw bytes, before UTF-8 decoding.
            def.DecryptBuffer( buffer, 0, buffer.length );
            strText = new StringBuffer( new String( buffer, 0, nLen, "UTF-8" ) );
            Dos2Unix( );
            getTextInfo( );
        }
        catch (Exception e) {
            Log.d( "TextFile", "Ooops .. Error openning file " + strFileName );
            return false;
        }
        nFilePos = 0;
        return true;
    }

    /**
     * Reads up to nToRead bytes and stops early at end of stream; a read error returns false.
     * The decoded text is trimmed.
     */
    public boolean read( DataInputStream is, int nToRead )
    {
        int d, pos;
        d = pos = 0;

        byte[] buffer = new byte[nToRead];
        // A single read may return fewer bytes than asked for, so the loop repeats until the count
        // is filled; nToRead 0 skips it.
        while( nToRead > 0 )
        {
            try { d = is.read( buffer, pos, nToRead ); }
            catch(Exception e) { return false; }
            // stop at end of stream
            if( d < 0 ) break;
            pos += d;
            nToRead -= d;
        }
        try { strText = new StringBuffer( new String( buffer, 0, pos, "UTF-8").trim( ) ); }
        catch(Exception e) { ; }
        nFilePos = 0;
        // Adds the trailing '\n' that the line scans expect.
        getTextInfo( );
        return true;
    }

// Functions ------------------------------------------------

    public void setText( byte[] data )
    {
        // Empty data leaves the text and cursor as they were; otherwise the existing buffer is
        // reused and both counters are reset.
        if (data.length > 0) {
            if (strText == null) create( );
            else nTotalChar = nFilePos = 0;
            
            strText.setLength( 0 );
            try {
                String strAdd = new String( data, 0,data.length, "UTF-8").trim( );
                // nFilePos is 0 here, so the trimmed text fills the empty buffer; unlike the other
                // loaders, no trailing '\n' is added.
                strText.insert( nFilePos, strAdd );          
            }
            catch (UnsupportedEncodingException e) { e.printStackTrace( ); }
            nTotalChar = strText.length( );
        }
    }

    /**
     * With bAdd false the text replaces everything; with bAdd true it is inserted at the cursor,
     * which stays before it, and strText must already exist.
     */
    public void setText( String strAdd, boolean bAdd )
    {
       if( bAdd == false ) create( );
       strText.insert( nFilePos, strAdd );
       nTotalChar = strText.length( );
       getTextInfo( );
    }
    
    public void refresh( )
    {
        nFilePos = 0;
    }

    /**
     * Keeps nTotalChar equal to the buffer length and makes non-empty text end in '\n', so line
     * scans always find a terminator; "ab" becomes "ab\n" with nTotalChar 3, and empty text stays
     * empty.
     */
    public void getTextInfo( )
    {
        nTotalChar = strText.length( );
        if( nTotalChar > 0 )
        {
            if( strText.lastIndexOf("\n") != nTotalChar-1 )
            { 
                strText.append( '\n' );
                nTotalChar++;
            }
        }
    }

// Getting numbers
    public int getIntArg( int nIndex )
    {
        // The cast keeps only the low 32 bits of values outside the int range.
        return (int)arg[ nIndex ];
    }

    public long getLongArg( int nIndex )
    {
        return arg[nIndex];
    }

    /**
     * Parses from nPos until '+', '\n', '>' or '&' and stores that stop position in nFilePos.
     * Digits accumulate, a '-' anywhere makes the result negative, and other characters are
     * skipped: "1-2+" at 0 gives -12 with nFilePos 3. With no stop character, nFilePos is left
     * unchanged.
     */
    public long getLong( int nPos )
    {
        char c;
        long nValue = 0;
        boolean bNegative = false;

        for( int i = nPos; i < nTotalChar; i++ )
        {
            c = strText.charAt( i );
            if( c == '+' || c == '\n' || c == '>' || c == '&' )
            {
                nFilePos = i;
                break;
            }
            if( c == '-' ) bNegative = true;
            if( c >= '0' && c <= '9' )
            {
                nValue *= 10;
                nValue += (c - '0');
            }
        }
        return bNegative == true? -nValue : nValue;
    }

    /**
     * Reads the digits that follow nPos and stops at the first non-digit, with no sign and no
     * cursor move; "15x" gives 15, and a non-digit at nPos gives 0.
     */
    public int getParam( int nPos )
    {
        char c;
        int nValue = 0;

        for( int i = nPos; i < nTotalChar; i++ )
        {
            c = strText.charAt( i );
            if( c >= '0' && c <= '9' )
            {
                nValue *= 10;
                nValue += (c - '0');
            }
            else break;
        }
        return nValue;
    }

    /**
     * Searches only the current line. A hit leaves the cursor just after cKey. At a '\n' the
     * cursor is left one before it, so a following locate(1) still finds that newline. At the end
     * of the text the cursor is left at the end.
     */
    boolean moveTo( char cKey )
    {
        char c;
        int i;

        for( i = nFilePos; i < nTotalChar; i++ )
        {
            c = strText.charAt( i );
            
            if( c == '\n' )
            {
                nFilePos = i - 1;
                return false;
            }
            
            if( c == cKey )
            {
                nFilePos = i + 1;
                return true;
            }
        }
        nFilePos = i;
        return false;
    }

// Find Functions ....
    public int findScene( int nScene )
    {
        // A negative scene or empty text returns 0 rather than -1. After each '<', getLong reads
        // the scene number up to '+', '\n' or '>', so "<12+3>" matches 12; getLong also moves
        // nFilePos as a side effect.
        if ((nScene >= 0) && (strText.length( ) != 0 )) {
            int pos = 0;
            int nMaxRand = 0;

            while( (pos = strText.indexOf("<", pos)) >= 0) {
                if( getLong(++pos) == nScene ) {
                    if( bQuickSearch ) return pos -1;
                    // Stores the '<' position of each match; more than 30 matches exceed arg.
                    arg[nMaxRand++] = pos-1;
                }
            }
            if( nMaxRand > 0 ) {
                Random rnd = new Random( );
                rnd.setSeed( Calendar.getInstance( ).getTime( ).getTime( ) );
                // Seeded from the current time in milliseconds; the absolute remainder picks an
                // index from 0 to nMaxRand-1, for example 0 to 2 for three matches.
                return (int)arg[ Math.abs( rnd.nextInt( ) % nMaxRand ) ];
            }
            // No match gives -1, which readScene treats as failure.
            return -1;
        }
        return 0;
    }

    /**
     * Moves the cursor just past the nLine-th newline found from the cursor onward; nLine 0 or 1
     * both pass one newline, and with too few newlines the cursor stays put.
     */
    private void locate( int nLine )
    {
        int nLineCount = 0;

        int nNewFilePos = nFilePos;
        while( (nNewFilePos = strText.indexOf("\n", nNewFilePos)) >= 0) {
            ++nNewFilePos;
            if( nLine <= ++nLineCount ) {
                nFilePos = nNewFilePos;
                break;
            }            
        }
    }

    /**
     * Counts the newlines from posFrom up to the next '<' or the end, that is, the lines left in
     * the current scene; a '<' at posFrom gives 0.
     */
    public int countLine( int posFrom )
    {
        char c;
        int nLine = 0;

        for( int i = posFrom; i < nTotalChar; i++ )
        {
            c = strText.charAt( i );
            if( c == '\n' ) nLine++;
            if( c == '<' ) break;
        }
        return nLine;
    }

    /**
     * Deletes everything before the nLine-th newline but keeps that newline, because the end index
     * is pos-1; "a\nb\nc\n" with nLine 1 becomes "\nb\nc\n". nLine of 0 or less acts like 1, and
     * the cursor is not adjusted.
     */
    public void removeLine( int nLine)
    {
        int pos = 0;
        while( (pos = strText.indexOf("\n", pos)) >= 0) {
            ++pos;
            if( --nLine <= 0 ) {
                strText.delete( 0, pos-1 );
                nTotalChar = strText.length( );
                break;
            }
        }
    }
    public boolean readScene( int nScene )
    {
        // A negative scene just rewinds to the start without parsing arguments.
        if( nScene < 0 )
        {
            nFilePos = 0;
            return true;
        }
        nFilePos = findScene( nScene );

        if( nFilePos == -1 )
        {
            nFilePos = 0;
            return false;
        }
        // Clears the previous arguments so that unused slots read 0.
        for( int i = 0; i < arg.length; i++ ) arg[i] = 0;
        
        int nCount = 0;
        // Each '+' on the header introduces one argument. getLong stops on the next '+' for the
        // following moveTo, and "<5+10+-2>" gives arg[0]=10 and arg[1]=-2.
        while( moveTo('+') ) {
            arg[nCount++] = getLong( nFilePos );
        }
        // The header scan leaves the cursor before the header's newline; locate moves it to the
        // first body line.
        locate( 1 );
        return true;
    }

    /**
     * Both insert helpers keep nTotalChar in step but do not move the cursor, even when nPos lies
     * before it.
     */
    public boolean insertLineFeed( int nPos )
    {
        strText.insert( nPos, '\n' );
        nTotalChar++;
        return true;
    }

    public boolean insertDash( int nPos )
    {
        strText.insert( nPos, '-' );
        nTotalChar++;
        return true;
    }

    /**
     * Lays out the scene from the cursor to the next '<' against nLimitWidth, measuring each
     * character with the game canvas paint, and returns the number of line breaks met or made.
     * With bInsertLF the wraps are also written into strText as '\n' and dashes.
     */
    public int doAutoLineFeed( int nLimitWidth, int nLineHeight, int height, boolean bInsertLF, boolean bAmperEscape )
    {
        char c;
        float dx, dxRight;
        int nLine, posSmart, xIndent, yIndent, iw, ih;
        boolean bEscaped, bURL;

        dxRight = dx = 0;
        nLine = posSmart = 0;
        bEscaped = bURL = false;

        // xIndent is the left indent, and yIndent is the remaining height over which it applies.
        // iw and ih are an inset size set by h/H/v/V and applied by G/Z/g.
        xIndent = yIndent = iw = ih = 0;

        Paint fnt = GameView.mGameCanvas.fnt_paint;
        char[] charBuf = new char[1];
        // Break points fall after characters of strPostDelimeter (unless the next character is in
        // strPostInvalid) and before characters of strPreDelimeter.
        String strPostDelimeter = " ;.,)]}\ufffd\ufffd";
        String strPostInvalid   = ")]}\ufffd\ufffd";
        String strPreDelimeter = "\ufffd\ufffd([{";

        for( int i = nFilePos; i < nTotalChar; i++ )
        {
            c = strText.charAt( i );
            if( c == '<' ) break;

            if( c == '\n' )
            {
                posSmart = 0;
                dx = 0;
                nLine++;
                yIndent -= nLineHeight;
                // Once an inset's height is used up, the indent drops back to 0.
                if( yIndent <= 0 ) xIndent = 0;
            }
            else if( bURL )
            {
                // URL text up to the closing '"' adds no width.
                if( c == '"' ) bURL = false;
            }
            else
            {
                if( bAmperEscape )
                {
                    // '&' toggles an escape. The opening one reads a command letter at i+1 and
                    // digits from i+2, and the characters up to the closing '&' are skipped, so
                    // "&w20&" sets xIndent to 20 without adding width. Uppercase W, K and H scale
                    // by width: "&W50&" with width 300 gives 150.
                    if( c == '&' )
                    {
                        if( bEscaped == true ) bEscaped = false;
                        else bEscaped = true;

                        if( bEscaped == true )
                        {
                            switch( strText.charAt( i + 1 ) )
                            {
                                case 't': // Set Left Cut
                                    dx = 0;
                                    break;
                                case 'w': // Set Left Indent Level
                                    xIndent = getParam( i + 2 );
                                    break;
                                case 'W': // Set Left Indent Level
                                    xIndent = getParam( i + 2 ) * nLimitWidth / 100;
                                    break;
                                case 's': // Move X position
                                    dx += getParam( i + 2 );
                                    break;
                                case 'S': // Set absolute X posiotin
                                    dx = getParam( i + 2 );
                                    xIndent = yIndent = 0;
                                    dx -= xIndent;
                                    break;
                                case 'M': // Set center align flag
                                case '=': // Set center align flag
                                case '~': // Set full align flag
                                case '#': // Set full align flag
                                    // A huge negative dx keeps the wrap test from firing for the
                                    // rest of the line.
                                    dx = -99999.0f;
                                    break;
                                case 'k': // Set right indent level
                                    dxRight = getParam( i + 2 );
                                    break;
                                case 'K': // Set right indent level
                                    dxRight = getParam( i + 2 ) * nLimitWidth / 100;
                                    break;
                                case 'y': // Set absolute Y position
                                    yIndent = getParam( i + 2 ) * nLineHeight;
                                    break;
                                case 'V': // Set Assort Height
                                    ih = getParam( i + 2 ) * height / 100;
                                    break;
                                case 'v': // Set Assort Height
                                    ih = getParam( i + 2 );
                                    break;
                                case 'h': // Set Assort Width
                                    iw = getParam( i + 2 );
                                    break;
                                case 'H': // Set Assort Width
                                    iw = getParam( i + 2 ) * nLimitWidth / 100;
                                    break;
                                case 'n': // Insert New Line
                                    // Removes the three characters "&n&" and inserts '\n' in their
                                    // place; the i-- makes the loop process it as an ordinary
                                    // newline. With an inset active, enough newlines are counted
                                    // (and with bInsertLF inserted) to clear its height first.
                                    strText.delete( i, i + 3 );
                                    nTotalChar -= 3;
                                    bEscaped = false;
                                    if( yIndent > 0 )
                                    {
                                        while( yIndent > 0 )
                                        {
                                            if( bInsertLF ) insertLineFeed( i++ );
                                            yIndent -= nLineHeight;
                                            nLine++;
                                        }
                                        dx = 0;
                                        yIndent = xIndent = 0;
                                        posSmart = 0;
                                    }
                                    else insertLineFeed( i );
                                    i--;
                                    break;
                                case 'I':
                                    dx += nLineHeight;
                                    break;
                                case 'G':
                                case 'Z':
                                case 'g':
                                    // A parameter below 10000 starts an inset: the indent grows by
                                    // iw for ih pixels of height.
                                    if( getParam( i+2 ) < 10000 )
                                    {
                                        xIndent += iw;
                                        yIndent = ih;
                                    }
                                    break;
                                case '&': // Escaped '&'
                                    charBuf[0] = '&';
                                    dx += fnt.measureText( charBuf, 0, 1 );
                                    break;
                                case ',': // Escaped '<'
                                    charBuf[0] = '<';
                                    dx += fnt.measureText( charBuf, 0, 1 );
                                    break;
                                case '.': // Escaped '>'
                                    charBuf[0] = '>';
                                    dx += fnt.measureText( charBuf, 0, 1 );
                                    break;
                                case '"': // Start URL
                                    bURL = true;
                                    // Skips the opening quote so that the URL state starts on the
                                    // character after it.
                                    i++;
                                    break;
                            }
                        }
                        continue;
                    }
                    if( bEscaped ) continue;
                }

                if( strPostDelimeter.indexOf( c ) >= 0 ) {
                    // At the last character the break point is set without looking ahead.
                    if( i >= (nTotalChar-1) || strPostInvalid.indexOf( strText.charAt( i+1 ) ) < 0 )
                        posSmart = i+1;
                }
                if( strPreDelimeter.indexOf( c ) >= 0 ) posSmart = i;

                charBuf[0] = c;
                dx += fnt.measureText( charBuf, 0, 1 );
                // The right margin dxRight narrows the usable width.
                if( xIndent + dx > (nLimitWidth - dxRight) )
                {
                    // A usable break point rewinds i to it, so the text after it is laid out again
                    // on the new line; without one, the line breaks before the current character.
                    if( posSmart > 0 )
                    {
                        // If the last break point is more than 8 characters back, the word is
                        // split at the current character instead of moving the whole run to the
                        // next line; with bInsertLF a dash ends the broken line.
                        if( (i-posSmart) > 8 ) {
                            if( bInsertLF ) insertDash( i++ );
                        }
                        else i = posSmart;
                    }
                    posSmart = 0;

                    // The inserted '\n' is reached on the next iteration through i--, and the
                    // newline branch then does the counting and reset.
                    if( bInsertLF )
                    {
                        insertLineFeed( i );
                        i--;
                    }
                    else
                    {
                        // Repeats the newline reset without editing the text; i-- measures the
                        // overflowing character again on the fresh line.
                        dx = 0;
                        nLine++;
                        yIndent -= nLineHeight;
                        if( yIndent <= 0 ) xIndent = 0;
                        i--; // insert line feed 때 -1 맞춰준다.
                    }
                }
            }
        }
        return nLine;
    }

    /**
     * Returns the text from the cursor up to, but not including, the next '<' or the end, and
     * moves the cursor there; it gives null when the cursor already sits there.
     */
    public String readWholeSceneText( ) {
        String strRtn = null;
        
        int i = nFilePos;
        i = strText.indexOf( "<", i );
        if( i < 0 ) i = strText.length();
        
        if( nFilePos < i ) strRtn = strText.substring( nFilePos, i );
        nFilePos = i;
        return strRtn;
    }

    /**
     * nTotalChar and the trailing newline are recomputed, but the cursor is not shifted.
     */
    public void replace( String txtScene, int fromPos, int endPos ) {
        strText.replace( fromPos, endPos, txtScene );
        getTextInfo( );
    }

    /**
     * Returns the line at the cursor without its '\n' and moves past it; "ab\ncd\n" at 0 gives
     * "ab" with the cursor at 3. It gives null at the end, at a '<', or when a '<' comes before
     * the line's '\n', leaving the cursor unchanged. With no newline left, the rest of the text is
     * returned.
     */
    public String readNextLine( )
    {
        String s = null;
        int startPos = nFilePos;
        if( nFilePos < nTotalChar && strText.charAt(startPos) != '<' )
        {
            int nNewScenePos = strText.indexOf( "<", nFilePos );
            int nLFPos = strText.indexOf( "\n", nFilePos );
            if( nLFPos >= 0 ) {
                if( nNewScenePos < 0 || nNewScenePos >= nLFPos ) {
                    nFilePos = nLFPos+1;
                    s = strText.substring( startPos, nLFPos );
                }
            } else {
                nFilePos = nTotalChar;
                s = strText.substring( startPos );
            }
        }
        
        return s;
    }

    @Override
    public String toString( )
    {
        return strText.toString( );
    }
}
