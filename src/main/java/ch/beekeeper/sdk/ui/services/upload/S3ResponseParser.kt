/*
 * Parses an upload response body as XML with SAX and returns the text of the last element whose
 * name equals "key" in any letter case. getKeyFromResponse wraps the string in an InputSource,
 * turns off DTDs and external entities where the parser supports that, and attaches a new
 * S3ResponseHandler to the reader. It reads the handler's key only after parse returns. The
 * handler uses tempValue to collect text and copies it into key when a key element closes.
 */
package ch.beekeeper.sdk.ui.services.upload

import javax.xml.parsers.SAXParserFactory

import org.xml.sax.Attributes
import org.xml.sax.InputSource
import org.xml.sax.helpers.DefaultHandler

object S3ResponseParser {

    /**
     * Malformed XML makes parse throw to the caller, and the caller then marks the upload as
     * failed.
     */
    @Throws(Exception::class)
    fun getKeyFromResponse(xmlResponse: String): String? {
        // A character stream is supplied, so the parser reads characters directly and the encoding
        // setting does not change how the string is read.
        val inputSource = InputSource().apply {
            encoding = "UTF-8"
            characterStream = xmlResponse.reader()
        }
        val saxParser = SAXParserFactory
            .newInstance()
            .apply {
                // Refuse DTDs and external entities; features the platform parser doesn't know are skipped
                runCatching { setFeature("http://apache.org/xml/features/disallow-doctype-decl", true) }
                runCatching { setFeature("http://xml.org/sax/features/external-general-entities", false) }
                runCatching { setFeature("http://xml.org/sax/features/external-parameter-entities", false) }
            }
            .newSAXParser()
        val xmlReader = saxParser.xmlReader
        val s3ResponseHandler = S3ResponseHandler()
        // The handler has to be attached before parse runs, because its fields are read
        // afterwards.
        xmlReader.contentHandler = s3ResponseHandler
        xmlReader.parse(inputSource)
        return s3ResponseHandler.key
    }

    private class S3ResponseHandler : DefaultHandler() {
        private var tempValue: String? = null
        /**
         * Keeps its initial value when the response has no key element.
         */
        var key: String? = ""
            private set

        override fun startElement(
            uri: String,
            localName: String,
            qName: String,
            attributes: Attributes
        ) {
            // Clears the text buffer so that only characters that come after this start tag build
            // the key.
            if (qName.equals(KEY_ELEMENT, ignoreCase = true)) {
                tempValue = ""
            }
        }

        /**
         * SAX may deliver an element's text in several chunks, so they are appended; startElement
         * clears the value for each key element.
         */
        override fun characters(ch: CharArray, start: Int, length: Int) {
            tempValue = tempValue.orEmpty() + String(ch, start, length)
        }

        override fun endElement(uri: String, localName: String, qName: String) {
            if (qName.equals(KEY_ELEMENT, ignoreCase = true)) {
                // If the response holds several key elements, each one overwrites key, so the last
                // one wins.
                key = tempValue
            }
        }

        companion object {
            private const val KEY_ELEMENT = "key"
        }
    }
}
