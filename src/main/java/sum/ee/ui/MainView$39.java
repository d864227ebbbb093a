package sum.ee.ui;

import java.io.EOFException;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.util.List;

import javax.swing.SwingUtilities;

import sum.ee.ui.connections.ConnectionInfo;
import sum.ee.ui.dynamictree.DynamicTree;
import sum.crypto.util.ClassRecord;
import sum.crypto.util.Const;
import sum.crypto.util.SumUtil;
import sum.util.DebugFlags;
import sum.util.DefaultRouteInfo;
import sum.util.FileUtils;
import sum.util.NetworkMessage;

class MainView$39 extends Thread {
   final MainView mainView;

   MainView$39(MainView view, String s1) {
      super(s1);
      this.mainView = view;
   }

   @Override
   public void run() {
      String reminderText = "One of the components did not start automatically.  \nYou can start it from command console by typing:" + MainView.startNmHelpCommand;

      while(true) {
         if(MainView.licenseNeedsActivation && MainView.processInfoList == null) {
            MainView.syncConnectToNodeManager.waitForSignal();
            if(MainView.processInfoList == null) {
               MainView.syncConnectToNodeManager.waitForSignal();
            }
         }

         if(!MainView.allow_NmComm) {
            MainView.syncConnectToNodeManager.waitForSignal();
         }

         if(MainView.gateWayPort == -1) {
            MainView.logger.error("Stopping Communication thread: no setting for Nodemanager port");
            String configError = "Missing configuration for NodeManager port.\nContinuing with limited functionality.\nPlease restart after editing config/Sum.cfg file";
            SumUtil.showMessage(this.mainView.mainPanel, "Missing configuration for NodeManager port.\nContinuing with limited functionality.\nPlease restart after editing config/Sum.cfg file", "Race Catcher Configuration Error", 0, null);
            return;
         }

         int attempt = 0;

         do {
            ++attempt;
            // every third attempt refresh the host state and the reminder dialog
            if(attempt % 3 == 0) {
               if(MainView.reportingHosts != null) {
                  synchronized(MainView.reportingHosts) {
                     MainView.reportingHosts.refresh();
                  }
               }

               if(MainView.setServiceIcon(false)) {
                  MainView.setActiveProcessToUnknown();
                  SettingsRepository.getInstance().release();
               }

               if(false == this.mainView.isNodeManagerDownReminderDisabled()) {
                  if(this.mainView._communicationErrorDialog == null) {
                     this.mainView._communicationErrorDialog = new NodeManagerReminderThread(reminderText, "Communication error", RaceCatcher.getMainView(), false, 0, false);
                  } else if(this.mainView._communicationErrorDialog.isVisible()) {
                     this.mainView._communicationErrorDialog.hide();
                  } else {
                     this.mainView._communicationErrorDialog.show();
                  }
               } else if(this.mainView._communicationErrorDialog != null) {
                  this.mainView._communicationErrorDialog.dismiss();
                  this.mainView._communicationErrorDialog = null;
               }
            }

            try {
               InetAddress address = InetAddress.getByName(DefaultRouteInfo.getInstance().getLocalAddress());
               MainView.ConsoleSocket = new Socket();
               MainView.ConsoleSocket.bind(null);
               MainView.ConsoleSocket.connect(new InetSocketAddress(address, MainView.gateWayPort));
            } catch (Exception e) {
               if(DebugFlags.isDebug()) {
                  MainView.logger.info("nm connect failed: " + e);
               }
            }

            this.mainView.sleepUntilConnected(5000);
         } while(!MainView.ConsoleSocket.isConnected());

         MainView.statusMessageLabel.setText("");
         MainView.logger.info("Connection established!");
         int retries = 0;
         MainView.setServiceIcon(true);
         this.mainView.enableNodeManagerDownReminder();
         MainView.houseKeeperStart();

         try {
            MainView.consoleOutput = new ObjectOutputStream(MainView.ConsoleSocket.getOutputStream());
            Object obj = MainView.objectOutputStreamSync;
            synchronized(obj) {
               MainView.consoleOutput.writeObject(new NetworkMessage("Hello SUMEEUI"));
               MainView.consoleOutput.flush();
            }

            MainView.consoleInput = new ObjectInputStream(MainView.ConsoleSocket.getInputStream());
            if(this.mainView.lazySender == null) {
               this.mainView.lazySender = new ConsoleWriterThread(MainView.objectOutputStreamSync);
               this.mainView.lazySender.start();
            } else {
               this.mainView.lazySender.setLock(MainView.consoleOutput);
            }

            if(MainView.suos_map == null && !Const.getEnabled() && !MainView.licenseNeedsActivation) {
               LicenseManager.getInstance();
               MainView.sendGetSuOSList();
            }

            boolean logHeartbeats = false;
            String cfg1 = MainView.sumConfig.getValue("log_hb");
            if("true".equals(cfg1)) {
               logHeartbeats = true;
            }

            while(!MainView.licenseNeedsActivation) {
               Object obj1 = MainView.consoleInput.readObject();
               if(obj1 instanceof NetworkMessage) {
                  NetworkMessage nMessage = (NetworkMessage)obj1;
                  String msg = nMessage.getMessageContent();
                  if(DebugFlags.isDebug()) {
                     if(!logHeartbeats) {
                        if(!msg.startsWith("Re_ap2_nmSend_licCnts")) {
                           MainView.logger.info("UI msg received " + msg);
                        }
                     } else {
                        MainView.logger.info("UI msg received " + msg);
                     }
                  }

                  if(msg.startsWith("PROJECT=")) {
                     String[] parts = msg.split(",");
                     String projectSeId = parts[0].substring(8);
                     boolean active = Boolean.valueOf(parts[1]).booleanValue();
                     boolean studied = Boolean.valueOf(parts[2]).booleanValue();
                     boolean refl = false;

                     for(int projectLen = 0; projectLen < MainView.processInfoList.size(); ++projectLen) {
                        ProcessInfo procInfo = (ProcessInfo)MainView.processInfoList.get(projectLen);
                        ProcessPanel scheduleSeId = procInfo.getPanel();
                        String statusMessage = scheduleSeId.getFullProjectPath();
                        if(statusMessage.equals(projectSeId)) {
                           refl = true;

                           try {
                              synchronized(MainView.knownActives) {
                                 MainView.knownActives.add(projectSeId);
                              }

                              scheduleSeId.enableRadioButtons(true);
                              if(active) {
                                 scheduleSeId.onButton.setSelected(true);
                                 procInfo.setRunState(ProcessInfo.RunState.RUNNING_STUDIED);
                              } else {
                                 scheduleSeId.offButton.setSelected(true);
                                 procInfo.setRunState(ProcessInfo.RunState.RUNNING);
                                 if(studied) {
                                    scheduleSeId.enableRadioButtons(false);
                                 }
                              }

                              DynamicTree classTree = procInfo.getClassTree();
                              if(classTree != null && classTree.canViewClassTree()) {
                                 classTree.getNewFilesOnDirectory(statusMessage + File.separator, ".sumxcl");
                              }
                           } catch (Exception e) {
                              if(DebugFlags.isDebug()) {
                                 MainView.logger.info(e);
                              }
                           }

                           this.mainView.refreshMainPanel(false);
                           break;
                        }
                     }

                     if(!refl) {
                        ProcessInfo.registerSession(new NamedFlags(projectSeId, active, studied));
                     }
                  } else if(msg.startsWith("REM PROJECT=")) {
                     String projectPath = msg.substring(12);

                     for(int i = 0; i < MainView.processInfoList.size(); ++i) {
                        ProcessInfo projIndex = (ProcessInfo)MainView.processInfoList.get(i);
                        ProcessPanel panel = projIndex.getPanel();
                        if(panel.getFullProjectPath().equals(projectPath)) {
                           panel.onButton.setEnabled(false);
                           panel.offButton.setEnabled(false);
                           projIndex.startTimer();
                           panel.setProcessEnded();

                           try {
                              synchronized(MainView.knownActives) {
                                 MainView.knownActives.remove(projectPath);
                              }

                              DynamicTree projInf = projIndex.getClassTree();
                              if(projInf != null) {
                                 projInf.stopNewFilesTimer();
                              }

                              projIndex.setRunState(ProcessInfo.RunState.STOPPED);
                              this.mainView.informProjectIntegrator(projIndex);
                           } catch (Exception e) {
                              if(DebugFlags.isDebug()) {
                                 MainView.logger.info(e);
                              }
                           } finally {
                              this.mainView.refreshMainPanel(false);
                           }
                           break;
                        }
                     }
                  } else if(msg.startsWith("Re_ap2_nmSend_licCnts")) {
                     String[] parts = msg.split(",");
                     int count1 = Integer.valueOf(parts[1]).intValue();
                     int count2 = Integer.valueOf(parts[2]).intValue();
                     int count3 = Integer.valueOf(parts[3]).intValue();
                     int count4 = Integer.valueOf(parts[4]).intValue();
                     int count5 = 0;
                     if(parts.length >= 6) {
                        MainView.my_sg_name = parts[5];
                        if(parts.length >= 7) {
                           count5 = Integer.valueOf(parts[6]).intValue();
                        }
                     }

                     this.mainView.setLicenseStats(count1, count2, count3, count4, count5);
                  } else if(msg.startsWith("REPORTING NM=")) {
                     if(MainView.reportingHosts != null) {
                        String[] parts = msg.substring("REPORTING NM=".length()).split(",");
                        String machineName = parts[0];
                        String hostKey = parts[1];
                        boolean checkRolDlk = Boolean.parseBoolean(parts[2]);
                        boolean failed = false;

                        try {
                           MainView.reportingHosts.put(parts[1], new ConnectionInfo(machineName, 0L, checkRolDlk));
                        } catch (Exception e) {
                           MainView.logger.error(e, e);
                           failed = true;
                        }

                        if(!failed) {
                           String firstList = null;
                           byte[] data = nMessage.getData();
                           if(data != null) {
                              firstList = new String(data);
                           }

                           String secondList = null;
                           byte[] data2 = nMessage.getData2();
                           if(data2 != null) {
                              secondList = new String(data2);
                           }

                           if(checkRolDlk) {
                              NetworkMessage projI = new NetworkMessage("Hello SUMEEUI-ChkRolDlk," + hostKey);
                              synchronized(MainView.objectOutputStreamSync) {
                                 MainView.consoleOutput.writeObject(projI);
                                 MainView.consoleOutput.flush();
                              }
                           }

                           List<String> projects = FileUtils.mergeCommaLists(firstList, secondList);
                           if(projects != null && !projects.isEmpty()) {
                              String hostName = "";
                              ConnectionInfo connInfo = MainView.reportingHosts.get(hostKey);
                              if(connInfo != null) {
                                 connInfo.getMachineName();
                              }

                              for(String project : projects) {
                                 if(MainView.projectsOnReportingHosts.add(hostKey, project)) {
                                    ;
                                 }
                              }
                           }
                        }
                     }
                  } else if(msg.startsWith("REM REPORTNM=")) {
                     if(MainView.reportingHosts != null) {
                        String hostKey = msg.substring("REM REPORTNM=".length());
                        MainView.reportingHosts.setReporting(hostKey, false);
                     }
                  } else if(msg.startsWith("ReplyChk_RolDlk")) {
                     if(MainView.reportingHosts != null) {
                        String[] parts = msg.split(",");
                        String rolTimeText = parts[1];
                        String dlkTimeText = parts[2];
                        String hostKey = parts[3];
                        long rolTime = Long.valueOf(rolTimeText).longValue();
                        long dlkTime = Long.valueOf(dlkTimeText).longValue();
                        long lostTm = MainView.reportingHosts.get(hostKey).getLostTime();
                        if(lostTm < rolTime) {
                           MainView.reportingHosts.setRolTime(hostKey, rolTime);
                           NetworkMessage projI = new NetworkMessage("Hello SUMEEUI-SENDROLS," + hostKey);
                           synchronized(MainView.objectOutputStreamSync) {
                              MainView.consoleOutput.writeObject(projI);
                              MainView.consoleOutput.flush();
                           }
                        }

                        if(lostTm < dlkTime) {
                           MainView.reportingHosts.setDlkTime(hostKey, dlkTime);
                           NetworkMessage projI = new NetworkMessage("Hello SUMEEUI-SENDDLKS," + hostKey);
                           synchronized(MainView.objectOutputStreamSync) {
                              MainView.consoleOutput.writeObject(projI);
                              MainView.consoleOutput.flush();
                           }
                        }
                     }
                  } else if(msg.startsWith("ROL REPLY=")) {
                     if(MainView.reportingHosts != null) {
                        String[] parts = msg.substring("ROL REPLY=".length()).split(",");
                        if(parts[2].startsWith("GetROLContentFailed")) {
                           MainView.logger.info("Remote NM failed to get rol for project " + parts[0]);
                        } else {
                           ConnectionInfo connInfo = MainView.reportingHosts.get(parts[3]);
                           MainView.reportingHosts.rolReceived(parts[3]);

                           try {
                              byte[] data = nMessage.getData();
                              byte[] data2 = nMessage.getData2();
                              byte[] data1 = nMessage.getData1();
                              String text = new String(data1);
                              int result = SumUtil.saveProjectArchive(RolReceiver.getProjectsDir(), connInfo.getMachineName(), parts[0], parts[1], nMessage.getData3(), text, data, data2, ".rol");
                              ClassRecord record = new ClassRecord(connInfo.getMachineName(), parts[1], parts[0], false, ".rol");
                              this.mainView.receivedRolCopier.add(record);
                              MainView.reportingHosts.setRolDelay(parts[3], 800);
                              String projectName = FileUtils.stripTrailingSegments(parts[0]);
                              if(result == 0) {
                                 if(!MainView.syncReceivedRolCopier.isBusy()) {
                                    MainView.syncReceivedRolCopier.signal();
                                 }
                              } else if(MainView.priorMsgProjSendInfo.shouldSend("00_" + projectName)) {
                                 String projectDir;
                                 if(result == 1) {
                                    projectDir = SumUtil.findProjectDir(projectName);
                                 } else {
                                    projectDir = "00_" + MainView.generateProjectName(projectName);
                                 }

                                 NetworkMessage request = new NetworkMessage("Hello SUMEEUI-SendProject," + projectName + "," + connInfo.getMachineName() + "," + parts[3] + "," + projectDir + "," + MainView.userName + "," + parts[1]);
                                 synchronized(MainView.objectOutputStreamSync) {
                                    MainView.consoleOutput.writeObject(request);
                                    MainView.consoleOutput.flush();
                                 }

                                 MainView.priorMsgProjSendInfo.markSent("00_" + projectName);
                              }
                           } catch (Exception e) {
                              MainView.logger.error("failed to save received rol: " + e, e);
                           }
                        }
                     }
                  } else if(msg.startsWith("DLK REPLY=")) {
                     if(MainView.reportingHosts != null) {
                        String[] parts = msg.substring("DLK REPLY=".length()).split(",");
                        if(parts[2].startsWith("GetDLKContentFailed")) {
                           MainView.logger.info("Remote NM failed to get DLK for project " + parts[0]);
                        } else {
                           ConnectionInfo connInfo = MainView.reportingHosts.get(parts[3]);
                           MainView.reportingHosts.dlkReceived(parts[3]);

                           try {
                              byte[] data = nMessage.getData();
                              byte[] data1 = nMessage.getData1();
                              String text = new String(data1);
                              int result = SumUtil.saveProjectArchive(RolReceiver.getProjectsDir(), connInfo.getMachineName(), parts[0], parts[1], nMessage.getData3(), text, data, null, ".dlk");
                              ClassRecord record = new ClassRecord(connInfo.getMachineName(), parts[1], parts[0], false, ".dlk");
                              this.mainView.receivedRolCopier.add(record);
                              MainView.reportingHosts.setDlkDelay(parts[3], 800);
                              String projectName = FileUtils.stripTrailingSegments(parts[0]);
                              if(result == 0) {
                                 if(!MainView.syncReceivedRolCopier.isBusy()) {
                                    MainView.syncReceivedRolCopier.signal();
                                 }
                              } else if(MainView.priorMsgProjSendInfo.shouldSend("00_" + projectName)) {
                                 String projectDir;
                                 if(result == 1) {
                                    projectDir = SumUtil.findProjectDir(projectName);
                                 } else {
                                    projectDir = "00_" + MainView.generateProjectName(projectName);
                                 }

                                 NetworkMessage request = new NetworkMessage("Hello SUMEEUI-SendProject," + projectName + "," + connInfo.getMachineName() + "," + parts[3] + "," + projectDir + "," + MainView.userName + "," + parts[1]);
                                 synchronized(MainView.objectOutputStreamSync) {
                                    MainView.consoleOutput.writeObject(request);
                                    MainView.consoleOutput.flush();
                                 }

                                 MainView.priorMsgProjSendInfo.markSent("00_" + projectName);
                              }
                           } catch (Exception e) {
                              MainView.logger.error("failed to save received rol: " + e, e);
                           }
                        }
                     }
                  } else if(msg.startsWith("PRO REPLY=")) {
                     if(MainView.reportingHosts != null) {
                        String[] parts = msg.substring("PRO REPLY=".length()).split(",");
                        if(parts.length > 2 && parts[2].startsWith("GetPROContentFailed")) {
                           MainView.logger.info("Remote NM failed to get PRO for project " + parts[0]);
                        } else {
                           try {
                              ConnectionInfo connInfo = MainView.reportingHosts.get(parts[3]);
                              byte[] data = nMessage.getData();
                              byte[] data1 = nMessage.getData1();
                              int projLen = SumUtil.saveProjectConfig(RolReceiver.getProjectsDir(), connInfo.getMachineName(), parts[0], parts[1], data, data1);
                              ClassRecord record = new ClassRecord(connInfo.getMachineName(), parts[1], parts[0], false, ".pro");
                              this.mainView.receivedRolCopier.add(record);
                              String projectName = FileUtils.stripTrailingSegments(parts[0]);
                              if(projLen == 0) {
                                 if(!MainView.syncReceivedRolCopier.isBusy()) {
                                    MainView.syncReceivedRolCopier.signal();
                                 }
                              } else {
                                 String projectDir;
                                 if(projLen == 1) {
                                    projectDir = SumUtil.findProjectDir(projectName);
                                 } else {
                                    projectDir = "00_" + MainView.generateProjectName(projectName);
                                 }

                                 String classpathDir = SumUtil.getClasspathDir();
                                 String dirPath = classpathDir + File.separator + projectDir;
                                 File dir = new File(dirPath);
                                 if(!dir.exists()) {
                                    dir.mkdirs();
                                 }

                                 if(!MainView.syncReceivedRolCopier.isBusy()) {
                                    MainView.syncReceivedRolCopier.signal();
                                 }
                              }
                           } catch (Exception e) {
                              MainView.logger.error(e);
                           }
                        }
                     }
                  } else if(msg.startsWith("Remote ROLInProj=")) {
                     if(MainView.reportingHosts != null) {
                        this.mainView.sendRolOrDlk4Project(msg, "SENDRol4P");
                     }
                  } else if(msg.startsWith("Remote DLKInProj=")) {
                     if(MainView.reportingHosts != null) {
                        this.mainView.sendRolOrDlk4Project(msg, "SENDDlk4P");
                     }
                  } else if(msg.startsWith("RemoteProj=")) {
                     if(MainView.reportingHosts != null) {
                        this.mainView.saveGreenSE_Proj(msg);
                     }
                  } else if(msg.startsWith("remote PROInProj=")) {
                     if(MainView.reportingHosts != null) {
                        this.mainView.send_PRO_4Project(msg);
                     }
                  } else if(msg.startsWith("aconn")) {
                     if(MainView.reportingHosts != null) {
                        String hostKey = msg.substring("aconn".length());
                        MainView.reportingHosts.setConnected(hostKey, true);
                     }
                  } else if(msg.startsWith("adiscon")) {
                     if(MainView.reportingHosts != null) {
                        String hostKey = msg.substring("adiscon".length());
                        MainView.reportingHosts.setConnected(hostKey, false);
                     }
                  } else if(msg.startsWith("Chk_Ent")) {
                     String projectSeId = msg.substring("Chk_Ent".length() + 1);
                     String reply = "Hello SUMEEUI-ReplyChkEnt," + projectSeId + "," + "false";
                     synchronized(MainView.objectOutputStreamSync) {
                        MainView.consoleOutput.writeObject(new NetworkMessage(reply));
                        MainView.consoleOutput.flush();
                     }
                  } else if(msg.startsWith("NewProject")) {
                     if(MainView.reportingHosts != null) {
                        String[] parts = msg.substring("NewProject".length()).split(",");
                        String nodeManagerInstanceSeId = parts[0];
                        String suNum = parts[2];
                        String suServer = "";
                        String licType = "";

                        try {
                           suServer = parts[3];
                           licType = parts[4];
                        } catch (Exception e) {
                           ;
                        }

                        if(MainView.projectsOnReportingHosts.add(suNum, nodeManagerInstanceSeId)) {
                           ;
                        }
                     }
                  } else if(msg.startsWith("Reply SendProj")) {
                     if(MainView.reportingHosts != null) {
                        String[] parts = msg.split(",");
                        if(Long.valueOf(parts[6]).longValue() == -1L) {
                           String error = "Error on " + parts[3] + ". Preparation for project " + parts[1] + " send has failed.";
                           MainView.logger.error(error);
                        } else {
                           byte[] zipData = nMessage.getData();
                           String bn = parts[1];
                           String seId = parts[2];
                           if(SumUtil.isProjectMissing(bn)) {
                              try {
                                 ProjectIntegrator.setBaseName(bn);
                                 long unzipResult = FileUtils.unzipBytes(zipData, MainView.getClassPathRoot());
                                 if(-1L == unzipResult) {
                                    MainView.logger.error("Invalid parameters for unzip Reply SendProj");
                                 } else if(!MainView.syncReceivedRolCopier.isBusy()) {
                                    MainView.syncReceivedRolCopier.signal();
                                 } else {
                                    ProjectIntegrator.setBaseName((String)null);
                                 }
                              } catch (Exception e) {
                                 MainView.logger.error(e, e);
                              }
                           } else {
                              String currentName = ProjectIntegrator.getCurrentName();

                              try {
                                 if(currentName == null) {
                                    ProjectIntegrator.setBaseName(bn);
                                    ClassRecord record = new ClassRecord(parts[3], parts[5], seId, false, (String)null);
                                    this.mainView.receivedRolCopier.add(record);
                                    if(!MainView.syncReceivedRolCopier.isBusy()) {
                                       MainView.syncReceivedRolCopier.signal();
                                    } else {
                                       ProjectIntegrator.setBaseName((String)null);
                                    }
                                 } else if(currentName.equals(bn)) {
                                    MainView.logger.info("Project aggregation is in progress on project " + bn + " will merge rol information ");
                                    ClassRecord record = new ClassRecord(parts[3], parts[5], seId, false, (String)null);
                                    this.mainView.receivedRolCopier.add(record);
                                    SwingUtilities.invokeLater(new Runnable() {
                                       @Override
                                       public void run() {
                                          try {
                                             Thread.sleep(1000L);
                                          } catch (InterruptedException e) {
                                             ;
                                          }

                                          if(!MainView.syncReceivedRolCopier.isBusy()) {
                                             MainView.syncReceivedRolCopier.signal();
                                          } else {
                                             ProjectIntegrator.setBaseName((String)null);
                                          }

                                       }
                                    });
                                 }
                              } catch (Exception e) {
                                 MainView.logger.error(e, e);
                              }
                           }
                        }
                     }
                  } else if(msg.startsWith("ReplyfindDL")) {
                     String info = msg.substring("ReplyfindDL".length() + 1);
                     this.mainView.showInfoDlg(info);
                  } else if(msg.startsWith("reply_sendsuos")) {
                     this.mainView.setSupportedOpenSourceList(nMessage.getData());
                  } else if(msg.startsWith("Re_aio_2nmsendapaddr")) {
                     String[] parts = msg.substring("Re_aio_2nmsendapaddr".length() + 1).split(",");
                     if(!"NA".equals(parts[0])) {
                        byte[] data = nMessage.getData();
                        this.mainView.sendMsgOnThreadToAP_box(parts[0], parts[1], data);
                     }
                  } else {
                     MainView.logger.info("UNKNOWN MESSAGE [" + msg + "]");
                  }
               }
            }
         } catch (SocketException e) {
            MainView.logger.info("Lost connection with NodeManager");
         } catch (EOFException e) {
            MainView.logger.info("Lost connection with NodeManager");
         } catch (Exception e) {
            MainView.logger.info("Lost connection with NodeManager " + e, e);
         } finally {
            try {
               if(MainView.consoleInput != null) {
                  MainView.consoleInput.close();
               }

               if(MainView.consoleOutput != null) {
                  Object lock = MainView.objectOutputStreamSync;
                  synchronized(lock) {
                     MainView.consoleOutput.close();
                  }
               }
            } catch (Exception e) {
               MainView.logger.error(e.toString());
            }

            if(this.mainView.currentPanel != null) {
               this.mainView.currentPanel.onButton.setEnabled(false);
               this.mainView.currentPanel.offButton.setEnabled(false);
            }

         }
      }
   }
}
