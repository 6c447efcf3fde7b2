/*
 * Reads and writes a list of Person records as XML. The format is a persons root holding person
 * elements, each with an id attribute and firstPoint, secondPoint, thirdPoint and forthPoint text
 * children. write emits exactly the structure readXml looks for, so a written file can be read
 * back. readXml builds each Person in the shared currentPerson field between its start and end
 * tags.
 */
package com.norvitro.micfimedplus;

import android.util.Xml;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class PullXmlService {

    /**
     * The Person being filled while readXml is between a person start tag and its end tag; it is
     * reset to null after each person is added.
     */
    public Person currentPerson;

    public List<Person> readXml(InputStream inputStream) {
        XmlPullParser parser = Xml.newPullParser();
        List<Person> personList = null;
        try {
            //默认字符编码
            parser.setInput(inputStream, "UTF-8");
            //产生第一个事件
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        // The list exists only once START_DOCUMENT is seen, so an exception before
                        // that makes readXml return null.
                        personList = new ArrayList<>();
                        break;
                    case XmlPullParser.START_TAG:
                        String startTag = parser.getName();
                        if ("person".equals(startTag)) {
                            currentPerson = new Person();
                            // A missing or non-numeric id throws, and the catch below then returns
                            // the people parsed so far.
                            currentPerson.setId(Integer.parseInt(parser.getAttributeValue(null, "id")));
                        } else if ("firstPoint".equals(startTag)) {
                            // nextText consumes the element's text and moves to its end tag, so
                            // the END_TAG case below never handles the point elements.
                            currentPerson.setFirstPoint(parser.nextText());
                        } else if ("secondPoint".equals(startTag)) {
                            currentPerson.setSecondPoint(parser.nextText());
                        } else if ("thirdPoint".equals(startTag)) {
                            currentPerson.setThirdPoint(parser.nextText());
                        } else if ("forthPoint".equals(startTag)) {
                            currentPerson.setForthPoint(parser.nextText());
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        String endTag = parser.getName();
                        if ("person".equals(endTag) && currentPerson != null) {
                            personList.add(currentPerson);
                            currentPerson = null;
                        }
                        break;
                    default:break;
                }
                //进入下一个元素并触发相应的事件
                eventType = parser.next();
            }
            inputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return personList;
    }

    /**
     * Overwrites fileNameWithPath. It returns true once the document is written and flushed, and
     * false on any exception, which can leave a partly written file.
     */
    public boolean write(List<Person> persons, String fileNameWithPath) {
        File file = new File(fileNameWithPath);
        //1.创建一个XmlSerializer
        XmlSerializer serializer = Xml.newSerializer();
        //2.设置输出(生成的xml文件放在哪了)
        try (FileOutputStream outputStream = new FileOutputStream(file)) {
            serializer.setOutput(outputStream, "UTF-8");
            serializer.startDocument("UTF-8", true);
            serializer.startTag(null, "persons");
            for (Person person : persons){
                serializer.startTag(null, "person");
                // The id is written as decimal text, matching the Integer.parseInt that readXml
                // applies to it.
                serializer.attribute("", "id", person.getId() + "");
                serializer.startTag(null, "firstPoint");
                serializer.text(person.getFirstPoint());
                serializer.endTag(null, "firstPoint");
                serializer.startTag(null, "secondPoint");
                serializer.text(person.getSecondPoint());
                serializer.endTag(null, "secondPoint");
                serializer.startTag(null, "thirdPoint");
                serializer.text(person.getThirdPoint());
                serializer.endTag(null, "thirdPoint");
                serializer.startTag(null, "forthPoint");
                serializer.text(person.getForthPoint());
                serializer.endTag(null, "forthPoint");
                serializer.endTag(null, "person");
            }
            serializer.endTag(null, "persons");
            serializer.endDocument();
            outputStream.flush();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
