package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import pl.ctsms.zwierzaki.M;

public final class UpdateChecker {

    
    public final int[] smsPorts = { 27565222, 28022422, 29165422 };
    
    private int requestType;
    private String url;
    private int responseByte;
    public Object lock;
    
    private String smsPort;
    private String smsPayload;
    public Object smsLock;
    
    public String smsText;
    public String smsNumber;
    public String version;
    
    public static String regulations = null;
    
    /** The last SMS asked for, sent again when the player says yes to trying again. */
    private String lastMessage;
    private String lastPort;
    private String lastPayload;
    /** What the last send came to: 1 paid, -1 failed; M sets it back to 0 once acted on. */
    public int outcome;
    
    public UpdateChecker() {
        // the stored numbers are encoded with an offset and a divisor
        final int variableVal = (M.portOffset);
        final int fixedVal = M.portDivisor;
        for (int i = 0; i < smsPorts.length; i++)
            smsPorts[i] = (smsPorts[i] - variableVal) / fixedVal;
        
        lock = new Object();
        smsLock = new Object();
    }
    
    private boolean handleResponse(int type, boolean success, byte[] data) {
        if ((type & 0x8000) != 0) {
            if (success) {
                try {
                    responseByte = new ByteArrayInputStream(Util.decrypt(M.cipherKey, data)).read();
                } catch (Exception e) {
                    responseByte = -1;
                }
            } else {
                responseByte = -1;
            }
            return true;
        }
        switch(type) {
            case 0x1:
                if (success) {
                    M.instance.messageDeadline = System.currentTimeMillis();
                    M.instance.saveSettings();
                    String msgString = (success ? new String(data) : null);
                    if (msgString == null || msgString.length() <= 0) {
                        M.screen.showDialog("Masz najnowsz\u0105 wersj\u0119 gry");
                        return true;
                    }
                    // response format: version#smsText#smsNumber; an answer without both
                    // separators offers no version
                    int separatorIndex = msgString.indexOf('#');
                    if (separatorIndex < 0 || msgString.indexOf('#', separatorIndex + 1) < 0) {
                        M.instance.setMode(0);
                        M.screen.showDialog("Masz najnowsz\u0105 wersj\u0119 gry");
                        return true;
                    }
                    this.version = msgString.substring(0, separatorIndex);
                    msgString = msgString.substring(separatorIndex + 1);
                    
                    separatorIndex = msgString.indexOf('#');
                    this.smsText = msgString.substring(0, separatorIndex);
                    this.smsNumber = msgString.substring(separatorIndex + 1, msgString.length());
                    
                    M.instance.setMode(2054);
                    M.screen.showDialog("Nowa wersja jest ju\u017c dost\u0119pna! Naci\u015bnij OK by wys\u0142a\u0107 darmowego SMSa i otrzyma\u0107 now\u0105 wersj\u0119 (SMS na numer " + this.smsNumber + " o tre\u015bci " + this.smsText + " koszt 0,00z\u0142). UWAGA: pami\u0119taj by przy instalacji wybra\u0107 by zachowano dane! Inaczej przepadnie Twoja zapisana gra...", GameScreen.YES_NO_LABELS);
                    return true;
                }
                M.screen.showDialog("Nie uda\u0142o si\u0119 sprawdzi\u0107, musisz pozwoli\u0107 na po\u0142aczenie z Internetem");
                return true;
            case 0x2:
            case 0x3:
                if (M.mode == 2049) {
                    type = 2051;
                } else {
                    type = 2052;
                }
                if (type != M.mode) {
                    M.instance.setMode(type);
                }
                M.screen.showDialog(success ? (regulations = Util.decodeText(data)) : "Nie uda\u0142o si\u0119 pobra\u0107 regulaminu ze strony www.rules-site.example. Prosz\u0119 spr\u00f3bowa\u0107 ponownie.");
                return true;
        }
        return true;
    }
    
    public final void startRequest(final String message, final String url, final int action) {
        GameScreen.inputBlocked = true;
        if (message != null) {
            M.screen.showDialog(message, null);
        }
        synchronized (lock) {
            this.requestType = action;
            this.url = url;
            this.responseByte = -2;
            (new Thread(M.instance)).start();
        }
    }
    
    public final void performRequest() {
        if (requestType != 0) {
            byte[] data = null;
            boolean success = false;
            HttpConnection c = null;
            InputStream i = null;
            
                synchronized (M.screen) {
                    M.screen.inputStartTime = 0L;
                }
                try {
                    c = ((HttpConnection) Connector.open(url, Connector.READ_WRITE));
                    if (c.getResponseCode() == HttpConnection.HTTP_OK) {
                        i = c.openDataInputStream();
                        int size = (int) c.getLength();
                        if (size > 0) {
                            data = new byte[size];
                            int pos = 0;
                            int readCount = 0;
                            while ((pos < size) && (readCount != -1)) {
                                final int blockSize = ((size - pos) > 8192 ? 8192 : (size - pos));
                                if ((readCount = i.read(data, pos, blockSize)) > 0) {
                                    pos += readCount;
                                }
                            }
                        } else {
                            ByteArrayOutputStream ba_out = new ByteArrayOutputStream();
                            byte[] tmp = new byte[1];
                            while (i.read(tmp) != -1) {
                                ba_out.write(tmp);
                            }
                            data = ba_out.toByteArray();
                            ba_out.close();
                        }
                        success = true;
                    }
                } catch (SecurityException e) {
                } catch (Exception e) {
                }
                finally {
                    try {
                        if (i != null) {
                            i.close();
                        }
                        if (c != null) {
                            c.close();
                        }
                    } catch (Exception e) {
                    }
                }
            
            
                if(M.screen.isDialogOpen()) M.screen.closeDialog();
                handleResponse(requestType, success, data);
                requestType = 0;
                url = null;
                GameScreen.inputBlocked = false;
            
        }
    }
    
    public final void startSms(final String message, final String portNumber, final String payload) {
        synchronized (smsLock) {
            if (message != null) {
                M.screen.showDialog(message, null);
            }
            smsPort = portNumber;
            smsPayload = payload;
            lastMessage = message;
            lastPort = portNumber;
            lastPayload = payload;
            (new Thread(M.instance)).start();
            return;
        }
    }
    
    public final void resendSms() {
        startSms(lastMessage, lastPort, lastPayload);
    }
    
    public final void sendSms() {
        if (smsPort != null) {
            synchronized (M.screen) {
                M.screen.inputStartTime = 0L;
            }
            int currentIndex = Integer.MAX_VALUE;
            if (smsPorts != null && smsPorts.length > 0) {
                for (currentIndex = 0;(currentIndex < smsPorts.length) && !Integer.toString(smsPorts[currentIndex]).equals(smsPort); ++currentIndex) {
                }
            }
            boolean finished = false;
            boolean success;
            MessageConnection c;
            TextMessage m;
            // on failure, fall back to the preceding numbers in the list
            do {
                success = false;
                c = null;
                try {
                    c = (MessageConnection) Connector.open(Util.decodeText(new byte[]{115, 109, 115, 58, 47, 47}) + (currentIndex < smsPorts.length ? Integer.toString(smsPorts[currentIndex]) : smsPort));
                    m = (TextMessage) c.newMessage(MessageConnection.TEXT_MESSAGE);
                    m.setPayloadText(smsPayload);
                    c.send(m);
                    c.close();
                    success = true;
                } catch (SecurityException se) {
                    finished = true;
                } catch (Exception te) {
                }
                if (!finished) {
                    if (success) {
                        finished = true;
                    } else if ((currentIndex < smsPorts.length) && (currentIndex > 0)) {
                        --currentIndex;
                    } else {
                        finished = true;
                    }
                }
            } while (!finished);
            if(M.screen.isDialogOpen()) M.screen.closeDialog();
            boolean saved = success;
            outcome = success ? 1 : -1;
            if (success) {

                switch (M.mode) {
                    case 2056:
                    case 2057:
                        M.screen.showDialog(M.phoneNumber == null ? "Nied\u0142ugo otrzymasz link do gry!"
                                : "Nied\u0142ugo znajomy otrzyma link do gry!");
                        M.phoneNumber = null;
                        break;
                    case 2059:
                    case 2060:
                        if (saved) {
                            M.instance.confirmSave();
                            M.instance.setMode(0);
                            break;
                        }
                        M.screen.showDialog("Nie uda\u0142o si\u0119 zapisa\u0107, spr\u00f3bowa\u0107 jeszcze raz?", GameScreen.YES_NO_LABELS);
                        break;
                    case 2063:
                        SaveData.levelStates[M.levelIndex] = SaveData.levelStates[M.levelIndex] == 0 ? 4 : SaveData.levelStates[M.levelIndex];
                        M.levelIndex = Math.min(50, M.levelIndex + 1);
                        M.instance.levelSelect.refresh();
                        M.saveProgress();
                        break;
                    case 2064:
                        SaveData.levelStates[M.levelIndex - 1] = 4;
                        SaveData.attempts += 6;
                        if (M.unlockIsland((M.levelIndex - 1) / 10)) {
                            M.screen.showDialog("Gratulacje! Pierwsza plansza na kolejnej wyspie zosta\u0142a odblokowana!");
                        }
                        M.saveProgress();
                        break;
                    case 4097:
                        SaveData.helpUsed = true;
                        M.instance.level.addAnimals(M.selectedAnimal, 1, false, true);
                        M.instance.setMode(0);
                        M.instance.level.resume();
                        break;
                    case 4098:
                        M.instance.level.igniteAnimal(M.selectedAnimal);
                        SaveData.helpUsed = true;
                        M.screen.showDialog("Zwierzak zosta\u0142 podpalony!");
                        break;
                    case 4099:
                        M.instance.level.enableBulletTime();
                        SaveData.helpUsed = true;
                        M.screen.showDialog("Bullet-time zosta\u0142 zakupiony!");
                        break;
                    case 4100:
                        SaveData.steeringBought = true;
                        SaveData.helpUsed = true;
                        M.screen.showDialog("Sterowanie zosta\u0142o zakupione!");
                        break;
                    case 4101:
                        SaveData.trajectoryBought = true;
                        SaveData.helpUsed = true;
                        M.screen.showDialog("Zobaczysz trajektori\u0119 po umieszczeniu zwierzaka na wyrzutni!");
                        break;
                    case 4102:
                        SaveData.timeLimitDisabled = true;
                        M.saveProgress();
                        M.screen.showDialog("Limit czasowy zosta\u0142 wy\u0142\u0105czony! Zwierzak zosta\u0142 odzyskany!");
                        break;
                    case 4103:
                        SaveData.rememberLauncher = true;
                        M.saveProgress();
                        M.screen.showDialog("Zapami\u0119tywanie pozycji wyrzutni z ostatniego strza\u0142u zosta\u0142o w\u0142\u0105czone!");
                        break;
                    case 4104:
                        SaveData.helpUsed = true;
                        M.instance.level.board.weakenBears();
                        M.screen.showDialog("Nied\u017awiedzie os\u0142abione. Niech gin\u0105.");
                        break;
                    case 4105:
                        SaveData.helpUsed = true;
                        M.screen.showDialog("Komplet zwierzak\u00f3w zosta\u0142 zakupiony. Finish them.");
                        break;
                    case 4106:
                        SaveData.levelStates[M.levelIndex - 1] = 1;
                        SaveData.levelResults[M.levelIndex - 1] = M.instance.level == null ? 0 : M.instance.level.board.score;
                        SaveData.levelStates[M.levelIndex] = SaveData.levelStates[M.levelIndex] == 0 ? 4 : SaveData.levelStates[M.levelIndex];
                        M.saveProgress();
                        M.screen.showDialog("Naci\u015bnij OK aby rozpocz\u0105\u0107 kolejn\u0105 plansz\u0119.");
                        break;
                    case 4107:
                        M.instance.level.applyBoost();
                        break;
                    case 4108:
                        M.instance.level.applyExtraBoost();
                        break;
                    case 4109:
                        M.instance.level.addAnimals(0, 3, true, false);
                        M.instance.level.addAnimals(3, 4, true, false);
                        SaveData.helpUsed = true;
                        SaveData.animalsBought = true;
                        M.screen.showDialog("Zwierzaki zosta\u0142y zakupione! Rozwal pozosta\u0142e klocki!");
                        break;
                    case 4110:
                        SaveData.helpUsed = true;
                        SaveData.autoWin = true;
                        M.instance.level.forceWin();
                        M.screen.showDialog("A spr\u00f3buj teraz nie przej\u015b\u0107 planszy!");
                        break;
                    case 4112:
                        M.instance.level.applyLevelBonus();
                        M.saveProgress();
                        break;
                    case 4113:
                        M.instance.level.igniteAllAnimals();
                        SaveData.helpUsed = true;
                        M.screen.showDialog("Zwierzaki zosta\u0142y podpalone! A Ty masz wyrok w zawiasach za zn\u0119canie si\u0119! ");
                        break;
                    case 4114:
                        SaveData.attempts += 101;
                        M.saveProgress();
                        M.screen.showDialog("Pr\u00f3by zosta\u0142y zakopione! Nacisi\u015bnij OK aby zrestartowa\u0107 plansz\u0119.");
                        break;
                    default:
                        break;
                }
            } else {
                M.screen.showDialog("Nie uda\u0142o si\u0119, spr\u00f3bowa\u0107 jeszcze raz?", GameScreen.YES_NO_LABELS);
            }
            smsPayload = null;
            smsPort = null;
        }
    }
}
