-- Run at every start (spring.sql.init, after Hibernate has created the entity tables); each statement is idempotent.

-- Spring Batch tables (Spring Batch's PostgreSQL script, prefix TRIB_)
CREATE TABLE IF NOT EXISTS TRIB_JOB_INSTANCE  (
	JOB_INSTANCE_ID BIGINT  NOT NULL PRIMARY KEY ,
	VERSION BIGINT ,
	JOB_NAME VARCHAR(100) NOT NULL,
	JOB_KEY VARCHAR(32) NOT NULL,
	constraint JOB_INST_UN unique (JOB_NAME, JOB_KEY)
) ;

CREATE TABLE IF NOT EXISTS TRIB_JOB_EXECUTION  (
	JOB_EXECUTION_ID BIGINT  NOT NULL PRIMARY KEY ,
	VERSION BIGINT  ,
	JOB_INSTANCE_ID BIGINT NOT NULL,
	CREATE_TIME TIMESTAMP NOT NULL,
	START_TIME TIMESTAMP DEFAULT NULL ,
	END_TIME TIMESTAMP DEFAULT NULL ,
	STATUS VARCHAR(10) ,
	EXIT_CODE VARCHAR(2500) ,
	EXIT_MESSAGE VARCHAR(2500) ,
	LAST_UPDATED TIMESTAMP,
	JOB_CONFIGURATION_LOCATION VARCHAR(2500) NULL,
	constraint JOB_INST_EXEC_FK foreign key (JOB_INSTANCE_ID)
	references TRIB_JOB_INSTANCE(JOB_INSTANCE_ID)
) ;

CREATE TABLE IF NOT EXISTS TRIB_JOB_EXECUTION_PARAMS  (
	JOB_EXECUTION_ID BIGINT NOT NULL ,
	TYPE_CD VARCHAR(6) NOT NULL ,
	KEY_NAME VARCHAR(100) NOT NULL ,
	STRING_VAL VARCHAR(250) ,
	DATE_VAL TIMESTAMP DEFAULT NULL ,
	LONG_VAL BIGINT ,
	DOUBLE_VAL DOUBLE PRECISION ,
	IDENTIFYING CHAR(1) NOT NULL ,
	constraint JOB_EXEC_PARAMS_FK foreign key (JOB_EXECUTION_ID)
	references TRIB_JOB_EXECUTION(JOB_EXECUTION_ID)
) ;

CREATE TABLE IF NOT EXISTS TRIB_STEP_EXECUTION  (
	STEP_EXECUTION_ID BIGINT  NOT NULL PRIMARY KEY ,
	VERSION BIGINT NOT NULL,
	STEP_NAME VARCHAR(100) NOT NULL,
	JOB_EXECUTION_ID BIGINT NOT NULL,
	START_TIME TIMESTAMP NOT NULL ,
	END_TIME TIMESTAMP DEFAULT NULL ,
	STATUS VARCHAR(10) ,
	COMMIT_COUNT BIGINT ,
	READ_COUNT BIGINT ,
	FILTER_COUNT BIGINT ,
	WRITE_COUNT BIGINT ,
	READ_SKIP_COUNT BIGINT ,
	WRITE_SKIP_COUNT BIGINT ,
	PROCESS_SKIP_COUNT BIGINT ,
	ROLLBACK_COUNT BIGINT ,
	EXIT_CODE VARCHAR(2500) ,
	EXIT_MESSAGE VARCHAR(2500) ,
	LAST_UPDATED TIMESTAMP,
	constraint JOB_EXEC_STEP_FK foreign key (JOB_EXECUTION_ID)
	references TRIB_JOB_EXECUTION(JOB_EXECUTION_ID)
) ;

CREATE TABLE IF NOT EXISTS TRIB_STEP_EXECUTION_CONTEXT  (
	STEP_EXECUTION_ID BIGINT NOT NULL PRIMARY KEY,
	SHORT_CONTEXT VARCHAR(2500) NOT NULL,
	SERIALIZED_CONTEXT TEXT ,
	constraint STEP_EXEC_CTX_FK foreign key (STEP_EXECUTION_ID)
	references TRIB_STEP_EXECUTION(STEP_EXECUTION_ID)
) ;

CREATE TABLE IF NOT EXISTS TRIB_JOB_EXECUTION_CONTEXT  (
	JOB_EXECUTION_ID BIGINT NOT NULL PRIMARY KEY,
	SHORT_CONTEXT VARCHAR(2500) NOT NULL,
	SERIALIZED_CONTEXT TEXT ,
	constraint JOB_EXEC_CTX_FK foreign key (JOB_EXECUTION_ID)
	references TRIB_JOB_EXECUTION(JOB_EXECUTION_ID)
) ;

CREATE SEQUENCE IF NOT EXISTS TRIB_STEP_EXECUTION_SEQ MAXVALUE 9223372036854775807 NO CYCLE;
CREATE SEQUENCE IF NOT EXISTS TRIB_JOB_EXECUTION_SEQ MAXVALUE 9223372036854775807 NO CYCLE;
CREATE SEQUENCE IF NOT EXISTS TRIB_JOB_SEQ MAXVALUE 9223372036854775807 NO CYCLE;

-- Sequences the entities name (@EloSequence; the default name is S_<TABLE>_ID)
CREATE SEQUENCE IF NOT EXISTS s01rhcbo;
CREATE SEQUENCE IF NOT EXISTS s05idcartorio;
CREATE SEQUENCE IF NOT EXISTS s05iddebito;
CREATE SEQUENCE IF NOT EXISTS s05iddebitoparcela;
CREATE SEQUENCE IF NOT EXISTS s05iddebitoreceita;
CREATE SEQUENCE IF NOT EXISTS s05iddebitoreceitaisencao;
CREATE SEQUENCE IF NOT EXISTS s05idesttceatualizamonecred;
CREATE SEQUENCE IF NOT EXISTS s05idtcearrtipocredito;
CREATE SEQUENCE IF NOT EXISTS s05idtceatualizamonecred;
CREATE SEQUENCE IF NOT EXISTS s05idtceatualizamonecredda;
CREATE SEQUENCE IF NOT EXISTS s05idtcededucaocredito;
CREATE SEQUENCE IF NOT EXISTS s05idtcededucaocreditoda;
CREATE SEQUENCE IF NOT EXISTS s05idtceestdeducaocreditoda;
CREATE SEQUENCE IF NOT EXISTS s05idtceinsccreditoda;
CREATE SEQUENCE IF NOT EXISTS s05idtceinsccreditodaest;
CREATE SEQUENCE IF NOT EXISTS s05idtcelanccredito;
CREATE SEQUENCE IF NOT EXISTS s05pgtonegociado;
CREATE SEQUENCE IF NOT EXISTS s_controleimplantacao_id;
CREATE SEQUENCE IF NOT EXISTS s_controleimplantacaoitem_id;
CREATE SEQUENCE IF NOT EXISTS s_eloarquivo_id;
CREATE SEQUENCE IF NOT EXISTS s_estornoatualizamonecredda_id;
CREATE SEQUENCE IF NOT EXISTS s_estornodeducaocredito_id;
CREATE SEQUENCE IF NOT EXISTS s_estornolancamentocredito_id;
CREATE SEQUENCE IF NOT EXISTS s_formacorrecao_id;
CREATE SEQUENCE IF NOT EXISTS s_grupodocumento_id;
CREATE SEQUENCE IF NOT EXISTS s_tribacertopagamento_id;
CREATE SEQUENCE IF NOT EXISTS s_tribatendimento_id;
CREATE SEQUENCE IF NOT EXISTS s_tribatendimentohistorico_id;
CREATE SEQUENCE IF NOT EXISTS s_tribbloqueto_bloqueto;
CREATE SEQUENCE IF NOT EXISTS s_tribbloqueto_id;
CREATE SEQUENCE IF NOT EXISTS s_tribboletimimobiliariosegmen;
CREATE SEQUENCE IF NOT EXISTS s_tribboletimimobiliarioterren;
CREATE SEQUENCE IF NOT EXISTS s_tribcadastrogeral_id;
CREATE SEQUENCE IF NOT EXISTS s_tribcadastrogeralisencao_id;
CREATE SEQUENCE IF NOT EXISTS s_tribcampo_id;
CREATE SEQUENCE IF NOT EXISTS s_tribcancelamentodebito_id;
CREATE SEQUENCE IF NOT EXISTS s_tribcarne_carne;
CREATE SEQUENCE IF NOT EXISTS s_tribcaucao_id;
CREATE SEQUENCE IF NOT EXISTS s_tribcertidaodividaativahistorico_id;
CREATE SEQUENCE IF NOT EXISTS s_tribchavetransacaosicredi_id;
CREATE SEQUENCE IF NOT EXISTS s_tribcnab240aceite_id;
CREATE SEQUENCE IF NOT EXISTS s_tribcnab240codbaixadevolucao_id;
CREATE SEQUENCE IF NOT EXISTS s_tribcnab240codigocarteira_id;
CREATE SEQUENCE IF NOT EXISTS s_tribcnab240codigodesconto_id;
CREATE SEQUENCE IF NOT EXISTS s_tribcnab240codigojuros_id;
CREATE SEQUENCE IF NOT EXISTS s_tribcnab240codigomulta_id;
CREATE SEQUENCE IF NOT EXISTS s_tribcnab240codigoprotesto_id;
CREATE SEQUENCE IF NOT EXISTS s_tribcnab240codmovremessa_id;
CREATE SEQUENCE IF NOT EXISTS s_tribcnab240emissaobloqueto_id;
CREATE SEQUENCE IF NOT EXISTS s_tribcnab240entregabloqueto_id;
CREATE SEQUENCE IF NOT EXISTS s_tribcnab240especietitulo_id;
CREATE SEQUENCE IF NOT EXISTS s_tribconsultadebito_id;
CREATE SEQUENCE IF NOT EXISTS s_tribconsultadebitoitem_id;
CREATE SEQUENCE IF NOT EXISTS s_tribcontencioso_id;
CREATE SEQUENCE IF NOT EXISTS s_tribcontratosocial_id;
CREATE SEQUENCE IF NOT EXISTS s_tribcontratosocialpessoa_id;
CREATE SEQUENCE IF NOT EXISTS s_tribconvenio_id;
CREATE SEQUENCE IF NOT EXISTS s_tribdebitoparcelareceita_id;
CREATE SEQUENCE IF NOT EXISTS s_tribdebitoprocesso_id;
CREATE SEQUENCE IF NOT EXISTS s_tribdevolucaocredito_id;
CREATE SEQUENCE IF NOT EXISTS s_tribdocumento_id;
CREATE SEQUENCE IF NOT EXISTS s_tribdocumentohistoricosituacao_id;
CREATE SEQUENCE IF NOT EXISTS s_tribdocumentopessoa_id;
CREATE SEQUENCE IF NOT EXISTS s_tribemissaorespostasicredi_id;
CREATE SEQUENCE IF NOT EXISTS s_tribenviolotepeticao_id;
CREATE SEQUENCE IF NOT EXISTS s_triberroboletoregistroonline_id;
CREATE SEQUENCE IF NOT EXISTS s_triberroregistrosicredi_id;
CREATE SEQUENCE IF NOT EXISTS s_tribestornopagamento_id;
CREATE SEQUENCE IF NOT EXISTS s_tribestornopagamentolote_id;
CREATE SEQUENCE IF NOT EXISTS s_tribestornopagamentoloteitem_id;
CREATE SEQUENCE IF NOT EXISTS s_tribevento_id;
CREATE SEQUENCE IF NOT EXISTS s_tribferiado_id;
CREATE SEQUENCE IF NOT EXISTS s_tribformapagamento_id;
CREATE SEQUENCE IF NOT EXISTS s_tribgrupocampo_id;
CREATE SEQUENCE IF NOT EXISTS s_tribguiagrupovencimentoparce;
CREATE SEQUENCE IF NOT EXISTS s_tribimobiliaria_id;
CREATE SEQUENCE IF NOT EXISTS s_tribimobiliarioareaverde_id;
CREATE SEQUENCE IF NOT EXISTS s_tribimobiliarioavaliacao_id;
CREATE SEQUENCE IF NOT EXISTS s_tribimobiliariocaucao_id;
CREATE SEQUENCE IF NOT EXISTS s_tribimobiliarioitbi_id;
CREATE SEQUENCE IF NOT EXISTS s_tribimobiliariosegmento_id;
CREATE SEQUENCE IF NOT EXISTS s_tribintegracaoboletopixlog_id;
CREATE SEQUENCE IF NOT EXISTS s_tribintegracaopixpagodetalhe_id;
CREATE SEQUENCE IF NOT EXISTS s_tribintegracaopixpagolog_id;
CREATE SEQUENCE IF NOT EXISTS s_tribintegracaotoken_id;
CREATE SEQUENCE IF NOT EXISTS s_triblivroestorno_id;
CREATE SEQUENCE IF NOT EXISTS s_triblivroestornoparcelatributo_id;
CREATE SEQUENCE IF NOT EXISTS s_triblogradourotestada_id;
CREATE SEQUENCE IF NOT EXISTS s_tribloteamento_id;
CREATE SEQUENCE IF NOT EXISTS s_tribmobiliarioservico_id;
CREATE SEQUENCE IF NOT EXISTS s_tribmotivodesconto_id;
CREATE SEQUENCE IF NOT EXISTS s_tribpagamento_id;
CREATE SEQUENCE IF NOT EXISTS s_tribpagamentobloqueto_id;
CREATE SEQUENCE IF NOT EXISTS s_tribpagamentolote_id;
CREATE SEQUENCE IF NOT EXISTS s_tribparametrocnab240_id;
CREATE SEQUENCE IF NOT EXISTS s_tribparametrogeral_id;
CREATE SEQUENCE IF NOT EXISTS s_tribpgtonegociadodebitonovo_id;
CREATE SEQUENCE IF NOT EXISTS s_tribproprietario_id;
CREATE SEQUENCE IF NOT EXISTS s_tribrepresentantelegal_id;
CREATE SEQUENCE IF NOT EXISTS s_tribrespostalogradouro_id;
CREATE SEQUENCE IF NOT EXISTS s_tribsetor_id;
CREATE SEQUENCE IF NOT EXISTS s_tribsetorquadra_id;
CREATE SEQUENCE IF NOT EXISTS s_tribsituacaoparcela_id;
CREATE SEQUENCE IF NOT EXISTS s_tribtarefaassincrona_id;
CREATE SEQUENCE IF NOT EXISTS s_tribtarefaassincronaexecucao_id;
CREATE SEQUENCE IF NOT EXISTS s_tribtarefaassincronaparametro_id;
CREATE SEQUENCE IF NOT EXISTS seq_arquivograficaconfig;
CREATE SEQUENCE IF NOT EXISTS seq_arquivograficaconfigcampo;
CREATE SEQUENCE IF NOT EXISTS seq_integracaopatrimonial;
CREATE SEQUENCE IF NOT EXISTS seq_itemintegracaopatrimonial;
CREATE SEQUENCE IF NOT EXISTS seq_loteintegracaocontabil;
CREATE SEQUENCE IF NOT EXISTS seq_loteitemintegracaocontabil;
CREATE SEQUENCE IF NOT EXISTS slotecda;
CREATE SEQUENCE IF NOT EXISTS slotecdaitem;
CREATE SEQUENCE IF NOT EXISTS slotecdaitemdetalhe;
CREATE SEQUENCE IF NOT EXISTS slotecdaitempessoa;
CREATE SEQUENCE IF NOT EXISTS slotepeticao;
CREATE SEQUENCE IF NOT EXISTS slotepeticaoitem;
CREATE SEQUENCE IF NOT EXISTS slotepeticaoitemdetalhe;

-- Tables that only native SQL reads
CREATE TABLE IF NOT EXISTS tribreceitatipo (
	tiporeceita BIGINT NOT NULL PRIMARY KEY,
	descricao VARCHAR(100),
	classificacaoreceitatipo INTEGER
);
CREATE TABLE IF NOT EXISTS tribclassificacaoreceitatipo (
	classificacaoreceitatipo INTEGER NOT NULL PRIMARY KEY,
	descricao VARCHAR(100),
	tributavel VARCHAR(1)
);
CREATE TABLE IF NOT EXISTS tribtiposituacaoparcela (
	tiposituacaoparcela VARCHAR(255) NOT NULL PRIMARY KEY,
	descricao VARCHAR(100),
	tipo VARCHAR(1)
);
CREATE TABLE IF NOT EXISTS tribmobiliariosituacao (
	tipocadastro BIGINT NOT NULL,
	cadastrogeral BIGINT NOT NULL,
	situacaomobiliario BIGINT NOT NULL,
	atual VARCHAR(1),
	PRIMARY KEY (tipocadastro, cadastrogeral, situacaomobiliario)
);
CREATE TABLE IF NOT EXISTS cgato (
	entidade BIGINT NOT NULL,
	idato BIGINT NOT NULL,
	idtce BIGINT,
	PRIMARY KEY (entidade, idato)
);

-- Elogeo/Geomais property register: sequences of the new entities and the numbering of imobiliário cadastros
CREATE SEQUENCE IF NOT EXISTS s_tribimobiliariotestada_id;
CREATE SEQUENCE IF NOT EXISTS s_tribimobiliariotestadageneri;
CREATE SEQUENCE IF NOT EXISTS s_cadastrogeral_imobiliario;

-- Seed rows the document jobs need: the open situation a new document starts in, and the document types
INSERT INTO tribsituacaodocumento (idsituacaodocumento, descricao, cancelamento) VALUES (1, 'Aberto', 'N')
	ON CONFLICT DO NOTHING;
INSERT INTO tribdocumentotipo (tipodocumento, descricao) VALUES
	(1, 'Certidão de contribuinte'), (2, 'Certidão de cadastro municipal'), (3, 'Alvará de localização'),
	(4, 'Alvará de licença sanitária'), (5, 'Alvará de táxi')
	ON CONFLICT DO NOTHING;

-- SIM-AM jobs: the number of an update or deduction is unique within its year, not on
-- its own. Databases created before that carry one unique key per column; drop them.
ALTER TABLE tceatualizamonecred DROP CONSTRAINT IF EXISTS uk_pjk91q5jrtyjh7mksq7cy5jy1;
ALTER TABLE tceatualizamonecred DROP CONSTRAINT IF EXISTS uk_tk4dgrgtvxky6rsm7rd9f09s2;
ALTER TABLE tcededucaocreditoda DROP CONSTRAINT IF EXISTS uk_ny4wu779a4e4jwp1jjwkyppfp;
ALTER TABLE tcededucaocreditoda DROP CONSTRAINT IF EXISTS uk_iddt2su8du8dyox5u03w2ns3f;

-- SIM-AM conferência and file maintenance: the scope of a law act, shown with the
-- records that name the act.
ALTER TABLE cgato ADD COLUMN IF NOT EXISTS idtipoescopolei BIGINT;

-- Payments, payment lots and the automatic write-off
CREATE SEQUENCE IF NOT EXISTS s_tribcadastrogeralobservacao_id;
-- Return-file lines keep the raw line(s); Super Simples lines exceed 478 characters.
ALTER TABLE tribbaixaautomaticadetalhe ALTER COLUMN detalhe TYPE text;
-- Debits a parcelamento settled (its origin debits); the debits it created carry tribdebito.idparcelamento.
CREATE TABLE IF NOT EXISTS tribparcelamentodebitoorigem (
	idparcelamento BIGINT NOT NULL,
	iddebito BIGINT NOT NULL,
	PRIMARY KEY (idparcelamento, iddebito)
);
CREATE TABLE IF NOT EXISTS tribestornoparcelamento (
	idestornoparcelamento BIGINT NOT NULL PRIMARY KEY,
	idparcelamento BIGINT NOT NULL,
	dataestorno DATE,
	usuario VARCHAR(50),
	motivo VARCHAR(500)
);
-- Message types that classify payment lot lines (TipoMensagemEnum codes).
INSERT INTO tribtipomensagem (tipomensagem, descricao, classificacao, permiteconcederdesconto, permitecorrecaonossonumero, permitepagoamenor)
SELECT v.tipomensagem, v.descricao, v.classificacao, v.desconto, v.correcao, v.pagoamenor
FROM (VALUES
	(1, 'Importado', 'IMPORTADO', 'N', 'N', 'N'),
	(2, 'Boleto validado', 'VALIDADO', 'N', 'N', 'N'),
	(3, 'Boleto validado pago a maior', 'VALIDADO', 'N', 'N', 'N'),
	(4, 'Boleto pago a menor', 'INCONSISTENTE', 'S', 'N', 'S'),
	(5, 'Boleto pago em duplicidade', 'VALIDADO', 'N', 'N', 'N'),
	(6, 'Boleto não identificado', 'INCONSISTENTE', 'N', 'S', 'N'),
	(7, 'Boleto sem débitos', 'INCONSISTENTE', 'N', 'S', 'N'),
	(8, 'Boleto com valor zerado', 'INCONSISTENTE', 'N', 'S', 'N'),
	(9, 'Desconto concedido', 'VALIDADO', 'N', 'N', 'N'),
	(10, 'Desconto concedido automaticamente', 'VALIDADO', 'N', 'N', 'N'),
	(11, 'Autorizado pagamento a menor', 'VALIDADO', 'N', 'N', 'N'),
	(12, 'Cadastro mobiliário não encontrado', 'INCONSISTENTE', 'N', 'S', 'N'),
	(13, 'Guia não encontrada', 'INCONSISTENTE', 'N', 'N', 'N'),
	(14, 'Receita padrão não encontrada', 'INCONSISTENTE', 'N', 'N', 'N'),
	(15, 'Erro não identificado', 'INCONSISTENTE', 'N', 'N', 'N'),
	(16, 'Pago com sucesso', 'BAIXADO', 'N', 'N', 'N'),
	(17, 'Pago com desconto concedido', 'BAIXADO', 'N', 'N', 'N')
) AS v(tipomensagem, descricao, classificacao, desconto, correcao, pagoamenor)
WHERE NOT EXISTS (SELECT 1 FROM tribtipomensagem t WHERE t.tipomensagem = v.tipomensagem);
-- One parcela situação of each type, when the type has none.
INSERT INTO tribsituacaoparcela (situacaoparcela, descricao, tiposituacaoparcela, descricaoabreviada, sigla)
SELECT v.situacaoparcela, v.descricao, v.tipo, v.abreviada, v.sigla
FROM (VALUES
	(1, 'Aberta', 'ABERTO', 'Aberta', 'AB'),
	(2, 'Paga', 'PAGO', 'Paga', 'PG'),
	(3, 'Recurso administrativo', 'RECURSO_ADMINISTRATIVO', 'Recurso', 'RA'),
	(4, 'Cancelada', 'CANCELADO', 'Cancelada', 'CA')
) AS v(situacaoparcela, descricao, tipo, abreviada, sigla)
WHERE NOT EXISTS (SELECT 1 FROM tribsituacaoparcela s WHERE s.tiposituacaoparcela = v.tipo)
  AND NOT EXISTS (SELECT 1 FROM tribsituacaoparcela s WHERE s.situacaoparcela = v.situacaoparcela);
INSERT INTO tribsituacaoparcelamento (situacaoparcelamento, descricao)
SELECT v.id, v.descricao FROM (VALUES (1, 'Aberto'), (2, 'Quitado')) AS v(id, descricao)
WHERE NOT EXISTS (SELECT 1 FROM tribsituacaoparcelamento s WHERE s.situacaoparcelamento = v.id);
-- The bank PIX API (OAuth and received PIX) is the local stand-in (stubs/.../sicoob, port 8791).
INSERT INTO tribparametrogeral (id, modulo, parametro, valor)
SELECT nextval('s_tribparametrogeral_id'), 'TRIBUTARIO', v.parametro, v.valor
FROM (VALUES
	('BOLETO_SICOOB_OAUTH_URL', 'http://localhost:8791/auth/token'),
	('BOLETO_SICOOB_OAUTH_CLIENTID', 'tributos-local'),
	('BOLETO_SICOOB_API_PIX_PAGO_URL', 'http://localhost:8791/pix/api/v2'),
	('BOLETO_SICOOB_API_PIX_WEBHOOK', 'http://localhost:8791/pix/api/v2/webhook')
) AS v(parametro, valor)
WHERE NOT EXISTS (SELECT 1 FROM tribparametrogeral p WHERE p.modulo = 'TRIBUTARIO' AND p.parametro = v.parametro);
-- Boleto registration and PIX at the banks
-- The bank PIX API with OAuth (charges with due date) and the boleto registration API are the local
-- stand-ins (stubs/.../itau on port 8792, stubs/.../sicredi on port 8793).
INSERT INTO tribparametrogeral (id, modulo, parametro, valor)
SELECT nextval('s_tribparametrogeral_id'), 'TRIBUTARIO', v.parametro, v.valor
FROM (VALUES
	('BOLETO_ITAU_OAUTH_URL', 'http://localhost:8792/oauth/token'),
	('BOLETO_ITAU_OAUTH_CLIENTID', 'tributos-local'),
	('BOLETO_ITAU_OAUTH_CLIENTSECRET', 'segredo-local'),
	('BOLETO_ITAU_API_PIX_URL', 'http://localhost:8792/pix/v2'),
	('REMESSA_URL_SICREDI_LOGIN', 'http://localhost:8793/ecomm/v1/boleto/autenticacao'),
	('CHAVE_MASTER_SICREDI', 'chave-master-local'),
	('REMESSA_URL_SICREDI_EMISSAO', 'http://localhost:8793/ecomm/v1/boleto/emissao'),
	('REMESSA_URL_SICREDI_COMANDO_INSTRUCAO', 'http://localhost:8793/ecomm/v1/boleto/comandoInstrucao'),
	('PERMITE_REGISTRO_SEM_QRCODE', 'N')
) AS v(parametro, valor)
WHERE NOT EXISTS (SELECT 1 FROM tribparametrogeral p WHERE p.modulo = 'TRIBUTARIO' AND p.parametro = v.parametro);
-- The registered boletos' nosso número sequence of each exercício (s05sicrediseq_<exercício>), from last year to next.
DO 'BEGIN FOR exercicio IN extract(year FROM current_date)::int - 1 .. extract(year FROM current_date)::int + 1 LOOP EXECUTE format(''CREATE SEQUENCE IF NOT EXISTS s05sicrediseq_%s'', exercicio); END LOOP; END';
-- A simulated petition lot's items have no generated petition document yet.
ALTER TABLE triblotepeticaoitem ALTER COLUMN iddocumentogerado DROP NOT NULL;

-- CDA lots. The certidão de dívida ativa document type; job parameters long enough for
-- the JSON of a lot's generation criteria (geracaoLoteCdaDto).
INSERT INTO tribdocumentotipo (tipodocumento, descricao) VALUES (6, 'Certidão de dívida ativa')
	ON CONFLICT DO NOTHING;
ALTER TABLE TRIB_JOB_EXECUTION_PARAMS ALTER COLUMN STRING_VAL TYPE VARCHAR(2500);
-- A correção setting has three indice rows (correção, juros, multa) sharing its key; the unique
-- key Hibernate derives from the one-to-one link would allow only one.
ALTER TABLE tribentidadecorrecaoindice DROP CONSTRAINT IF EXISTS uk_iff5ud040us4fj7lk8urj4m56;
-- Tax batch jobs
-- Job parameters kept as JSON (the filtro of a debt query, of a livro) are longer than 250 characters (STRING_VAL widened above).
CREATE SEQUENCE IF NOT EXISTS s_tribcalculo_id;
CREATE SEQUENCE IF NOT EXISTS s_tribcalculoformapagamento_id;
CREATE SEQUENCE IF NOT EXISTS s_tribcalculocadastro_id;
CREATE SEQUENCE IF NOT EXISTS s_tribcalculoresultado_id;
CREATE SEQUENCE IF NOT EXISTS s_tribcalculoresultadodeducao_id;
CREATE SEQUENCE IF NOT EXISTS s_tribcalculogeracaolote_id;
CREATE SEQUENCE IF NOT EXISTS s_tribcalculoloteimpressao_id;
CREATE SEQUENCE IF NOT EXISTS s_tribcalculoloteimpressaoitem_id;
-- Services with no caller here (AVULSO cadastros)
-- Number of a cadastro saved without one (AVULSO with CODIGO_AVULSO_SEQUENCIAL), answers to its dynamic fields.
CREATE SEQUENCE IF NOT EXISTS s_tribcadastrogeral_cadastrogeral;
CREATE SEQUENCE IF NOT EXISTS s_tribrespostaavulso_id;
-- The printer's file settings (ArquivoGraficaConfig) and their campos.
CREATE SEQUENCE IF NOT EXISTS seq_arquivograficaconfig;
CREATE SEQUENCE IF NOT EXISTS seq_arquivograficaconfigcampo;
