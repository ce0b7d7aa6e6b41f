-- Base rows of entidade {E} (ids {B}+n) for exercise {Y}: revenue type, correction form, law act
-- {A} for fundamento legal {FUNDAMENTO} (another fundamento leaves the debts without act), open
-- parcel situation and the deduction motives.
INSERT INTO tribtipodeducao (tipodeducao) VALUES (1), (2), (3) ON CONFLICT DO NOTHING;
INSERT INTO tribtiposituacaoparcela (tiposituacaoparcela, descricao, tipo) VALUES ('ABERTO', 'Aberto', 'A') ON CONFLICT DO NOTHING;
INSERT INTO tribclassificacaoreceitatipo (classificacaoreceitatipo, descricao, tributavel) VALUES (1, 'Imposto', 'S') ON CONFLICT DO NOTHING;
INSERT INTO entidade (entidade, cnpj, identificacaotce, principal) VALUES ({E}, '00000000000191', '{E}', 'N');
INSERT INTO formacorrecao (formacorrecao, descricao, meses, tipocorrecao, convertemoeda, agregaaovalordoprincipal) VALUES ({B}, 'Sem correção', 0, 'DATA_VENCIMENTO', 'N', 'N');
INSERT INTO tribreceitatipo (tiporeceita, descricao, classificacaoreceitatipo) VALUES ({B}, 'IPTU', 1);
INSERT INTO tribreceita (idkey, entidade, exercicio, receita, tiporeceita) VALUES ({B}, {E}, {Y}, 'IPTU', {B});
INSERT INTO cgato (entidade, idato, idtce) VALUES ({E}, 1, {A});
INSERT INTO tribguiarecolhimento (idkey, entidade, exercicio, guiarecolhimento, descricao, constituinopagamento, fundamentolegal) VALUES ({B}, {E}, {Y}, 1, 'IPTU', 'N', {FUNDAMENTO});
INSERT INTO tribmotivodesconto (motivodesconto, descricao, entidade, exercicio, tipodeducao) VALUES
  ({B} + 1, 'Remissão', {E}, {Y}, 2),
  ({B} + 2, 'Lançamento indevido', {E}, {Y}, 1),
  ({B} + 3, 'Desconto à vista', {E}, {Y}, 3);
INSERT INTO tribsituacaoparcela (situacaoparcela, descricao, tiposituacaoparcela) VALUES ({B}, 'Em aberto', 'ABERTO');
